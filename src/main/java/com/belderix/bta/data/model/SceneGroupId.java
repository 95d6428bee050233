/*
 * Maps each scene group to the string id used for it: "0" for scenes, "1" for automations, and an
 * empty string for EMPTY.
 */
package com.belderix.bta.data.model;

/**
 * 场景分组id
 * 0:情景，1：自动化
 */
public enum SceneGroupId {
    EMPTY(""),
    SCENE("0"),
    AUTO_SCENE("1");

    private String groupId = "";
    private SceneGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
