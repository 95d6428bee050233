package com.belderix.bta.page.scene.data;

/**
 * One ability of a device offered to scenes (an entry of "simplifyAbilityDTOs"). type: 1 property,
 * 2 service, 3 event; identifier names the matching entry of the device's TSL.
 */
public class ThingAbility {
    private String identifier;
    private String name;
    private int type;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ThingAbility{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
