/*
 * Holds one device of the share lists, with display helpers and a selection flag. The name and
 * description getters fall back to a second field when the first is empty, so the list can still
 * show text when the server leaves a field blank.
 */
package com.belderix.bta.page.share.pojo;

import android.text.TextUtils;

/**
 * A device of the share lists (/uc/listBindingByAccount): mine (owned 1) or shared with me.
 */
public class ShareDevice {
    private String iotId;
    private String productKey;
    private String productName;
    private String productImage;
    private String categoryImage;
    private String nickName;
    private String description;
    private String identityAlias;
    private boolean selected;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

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

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The description, or else the account the device is shared from.
     */
    public String getDescription() {
        // Null and empty both count as missing: description "" with identityAlias "owner01" gives
        // "owner01". If both are missing, identityAlias is returned as it is, which may be null.
        return TextUtils.isEmpty(description) ? identityAlias : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The nick name, or else the product name.
     */
    public String nameImpl() {
        // Example: nickName null and productName "Lamp" gives "Lamp". A non-empty nickName always
        // wins.
        return TextUtils.isEmpty(nickName) ? productName : nickName;
    }
}
