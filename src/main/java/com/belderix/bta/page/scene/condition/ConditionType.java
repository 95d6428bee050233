package com.belderix.bta.page.scene.condition;

/**
 * A row of a condition-type list: icon (a drawable id as decimal text; empty for a plain title
 * row), name, description, and whether it can be chosen.
 */
public class ConditionType {
    private String icon;
    private String name;
    private String description;
    private boolean enable = true;

    public ConditionType(String name) {
        this("", name, "");
    }

    public ConditionType(String icon, String name, String description) {
        this.icon = icon;
        this.name = name;
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
