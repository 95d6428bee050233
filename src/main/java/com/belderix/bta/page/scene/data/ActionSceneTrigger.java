package com.belderix.bta.page.scene.data;

/**
 * Params of "action/scene/trigger": the scene to run.
 */
public class ActionSceneTrigger {
    private String sceneId;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }
}
