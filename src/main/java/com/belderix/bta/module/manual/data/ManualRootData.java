/*
 * A plain serializable holder for one root category, keyed by categoryKey and shown by
 * categoryName. Unlike ManualRightData, it carries no image and no children.
 */
package com.belderix.bta.module.manual.data;

import java.io.Serializable;

/**
 * A root (left column) category of /living/awss/enrollee/category/root/list.
 */
public class ManualRootData implements Serializable {
    private int id;
    private String categoryKey;
    private String categoryName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCategoryKey() { return categoryKey; }
    public void setCategoryKey(String categoryKey) { this.categoryKey = categoryKey; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
}
