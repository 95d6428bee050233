/*
 * Holds the uri strings that go into each serialized trigger, condition or action entry; the
 * automation presenter sets the condition and action ones as the uri of each Action it builds.
 */
package com.belderix.bta.page.scene.create;

public class SceneActionUri {
    public static final String TRIGGER_DEVICE_PROPERTY = "trigger/device/property";
    public static final String TRIGGER_TIMER = "trigger/timer";
    public static final String CONDITION_TIMER_URI = "condition/timer";
    public static final String CONDITION_TIMERANGE_URI = "condition/timeRange";
    public static final String CONDITION_DEVICE_PROPERTY = "condition/device/property";
    public static final String CONDITION_ILOP_WEATHER_HUMIDITY = "condition/ilop/weather/humidity";
    public static final String CONDITION_ILOP_WEATHER_TEMPERATURE = "condition/ilop/weather/temperature";
    public static final String CONDITION_ILOP_WEATHER_SUNSTATUS = "condition/ilop/weather/sunstatus";
    public static final String ACTION_DEVICE_INVOKESERVICE = "action/device/invokeService";
    public static final String ACTION_DEVICE_SETPROPERTY = "action/device/setProperty";
    public static final String ACTION_MQ_SEND = "action/mq/send";
    public static final String ACTION_SCENE_TRIGGER = "action/scene/trigger";

    /**
     * All members are static constants, so an instance carries no state.
     */
    public SceneActionUri() {
    }
}
