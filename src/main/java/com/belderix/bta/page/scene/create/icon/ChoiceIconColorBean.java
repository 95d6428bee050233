package com.belderix.bta.page.scene.create.icon;

/**
 * A colour of the picker: the swatch colour, the colour of its selection ring, and whether it is
 * selected.
 */
public class ChoiceIconColorBean {
    private String color;
    private String bgColor;
    private boolean select;

    public ChoiceIconColorBean(String color, String bgColor) {
        this.color = color;
        this.bgColor = bgColor;
    }

    public String getColor() {
        return color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
