/*
 * Holds a device's ability list together with its TSL description, and is the type handed to
 * getDeviceTslSuccess in the create-scene view contract.
 */
package com.belderix.bta.page.scene.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ThingAbilityWithTsl {

    /**
     * fastjson maps the JSON keys simplifyAbilityDTOs and abilityDsl onto these differently named
     * fields, so a field can be renamed freely, but changing a key changes which JSON is read.
     */
    @JSONField(name = "simplifyAbilityDTOs")
    private List<ThingAbility> thingAbilities;

    @JSONField(name = "abilityDsl")
    private DeviceTSL deviceTSL;

    public List<ThingAbility> getThingAbilities() {
        return thingAbilities;
    }

    public void setThingAbilities(List<ThingAbility> thingAbilities) {
        this.thingAbilities = thingAbilities;
    }

    public DeviceTSL getDeviceTSL() {
        return deviceTSL;
    }

    public void setDeviceTSL(DeviceTSL deviceTSL) {
        this.deviceTSL = deviceTSL;
    }

    @Override
    public String toString() {
        return "ThingAbilityWithTsl{" +
                "thingAbilities=" + thingAbilities +
                ", deviceTSL=" + deviceTSL +
                '}';
    }
}
