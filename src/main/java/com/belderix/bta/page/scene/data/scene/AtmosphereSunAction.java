package com.belderix.bta.page.scene.data.scene;

public class AtmosphereSunAction extends AtmosphereAction {

    /**
     * Expected sunStatus values; the setter accepts any string and does not check against them.
     */
    public static final String SUNRISE = "SUNRISE";
    public static final String SUNSET = "SUNSET";

    public String getSunStatus() {
        return sunStatus;
    }

    public void setSunStatus(String sunStatus) {
        this.sunStatus = sunStatus;
    }

    private String sunStatus;

    @Override
    public String toString() {
        return "AtmosphereSunAction{" +
                "sunStatus='" + sunStatus + '\'' +
                "} " + super.toString();
    }
}
