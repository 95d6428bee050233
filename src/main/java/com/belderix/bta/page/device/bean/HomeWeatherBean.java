/*
 * Mutable weather snapshot with text descriptions and a temperature held in both Celsius and
 * Fahrenheit. Each getter and setter reads or writes one private field directly.
 */
package com.belderix.bta.page.device.bean;

public class HomeWeatherBean {
    /**
     * 温度描述
     */
    private String weatherText;
    /**
     * 空气质量描述
     */
    private String airQuality;
    /**
     * 摄氏度温度。
     */
    private float centigradeTemperature;
    /**
     * 华氏度温度。
     */
    private float fahrenheitTemperature;

    public String getWeatherText() {
        return weatherText;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public float getCentigradeTemperature() {
        return centigradeTemperature;
    }

    /**
     * The two temperatures are stored independently, so setting one never updates the other and
     * callers must keep them consistent themselves.
     */
    public void setCentigradeTemperature(float centigradeTemperature) {
        this.centigradeTemperature = centigradeTemperature;
    }

    public float getFahrenheitTemperature() {
        return fahrenheitTemperature;
    }

    public void setFahrenheitTemperature(float fahrenheitTemperature) {
        this.fahrenheitTemperature = fahrenheitTemperature;
    }
}
