/*
 * Pairs a product type string with a list of MxProduct entries.
 */
package com.belderix.bta.data.find;

import java.util.ArrayList;
import java.util.List;

class ProductInfo {
    private String productType;
    private List<MxProduct> productInfos=new ArrayList<>();

    /**
     * Copies the given products into this object's own list, so later changes to the caller's list
     * don't appear here. The index argument is not stored.
     */
    public ProductInfo(int index,List<MxProduct> products){
        productInfos.clear();
        productInfos.addAll(products);
    }

    public ProductInfo(String productType) {
        this.productType = productType;
    }

    /**
     * Stores the caller's list itself, so additions on either side are seen by both.
     * setProductInfos and getProductInfos share the list the same way.
     */
    public ProductInfo(List<MxProduct> productInfos) {
        this.productInfos = productInfos;
    }
    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public List<MxProduct> getProductInfos() {
        return productInfos;
    }

    public void setProductInfos(List<MxProduct> productInfos) {
        this.productInfos = productInfos;
    }

}
