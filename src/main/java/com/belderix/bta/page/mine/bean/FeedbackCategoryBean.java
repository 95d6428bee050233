package com.belderix.bta.page.mine.bean;

import android.text.TextUtils;

/**
 * One row of the feedback and FAQ lists: a bound product (parsed from /uc/listBindingByAccount),
 * a fixed entry or, with type 1, a section title. Rows of the same product are equal.
 */
public class FeedbackCategoryBean {
    private String productKey;
    private String productName;
    private String title;
    private int type;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedbackCategoryBean)) {
            return false;
        }
        FeedbackCategoryBean that = (FeedbackCategoryBean) o;
        return type == that.type && TextUtils.equals(productKey, that.productKey);
    }

    @Override
    public int hashCode() {
        return productKey == null ? type : productKey.hashCode() * 31 + type;
    }
}
