/*
 * A page of products, each with a key, a name and an icon, plus a total count.
 */
package com.belderix.bta.page.device.group.data;

import java.util.List;

public class GroupProductList {
    public List<ProductItem> data;
    public int total;

    public static class ProductItem {
        public String productIcon;
        public String productKey;
        public String productName;
    }
}
