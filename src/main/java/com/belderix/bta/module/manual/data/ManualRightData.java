/*
 * A plain serializable holder for one child category: its numeric id, key, display name and icon
 * image. Values are set and read with no checks.
 */
package com.belderix.bta.module.manual.data;

import java.io.Serializable;

/**
 * A child (right grid) category of a root category, with its icon.
 */
public class ManualRightData implements Serializable {
    /**
     * A long here, while ManualRootData keeps its id as an int.
     */
    private long id;
    private String categoryKey;
    private String categoryName;
    private String image;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCategoryKey() { return categoryKey; }
    public void setCategoryKey(String categoryKey) { this.categoryKey = categoryKey; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
