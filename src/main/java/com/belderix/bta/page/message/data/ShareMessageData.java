/*
 * Paged result of share messages: total, page number, page size and the items.
 */
package com.belderix.bta.page.message.data;

import java.util.List;

public class ShareMessageData {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<ShareMessageItemData> data;
}
