/*
 * A mutable message whose sender sets a TYPE and whichever of the home id, name and location id
 * apply. Nothing here ties the fields to the type, and any field left unset stays null.
 */
package com.belderix.bta.page.device.home.data;

/**
 * EventBus message telling the home page that a home was added, renamed, moved or deleted.
 */
public class HomeUpdateMessage {

    /**
     * The four kinds of change a home can go through: add, rename, move and delete.
     */
    public enum TYPE {
        ADD, NAME, LOCATION, DELETE
    }

    private TYPE type;
    private String homeId;
    private String homeName;
    private String locationId;

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
