/*
 * Reports a scene run's outcome; failure carries the scene's id.
 */
package com.belderix.bta.page.scene.intelligence;

public interface SceneExecuteCallback {
    void onExecuteSuccess();

    void onExecuteFail(String sceneId);

}
