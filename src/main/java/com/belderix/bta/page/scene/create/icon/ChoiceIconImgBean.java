package com.belderix.bta.page.scene.create.icon;

/**
 * An icon of the picker: its name, its drawable id, and whether it is selected.
 */
public class ChoiceIconImgBean {
    private String name;
    private int id;
    private boolean select;

    public ChoiceIconImgBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
