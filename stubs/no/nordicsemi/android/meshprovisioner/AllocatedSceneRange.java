/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) AllocatedSceneRange: a
 * provisioner's scene number range.
 */
package no.nordicsemi.android.meshprovisioner;

public class AllocatedSceneRange {
    private final int firstScene;
    private final int lastScene;

    public AllocatedSceneRange(int firstScene, int lastScene) {
        this.firstScene = firstScene;
        this.lastScene = lastScene;
    }

    public int getFirstScene() {
        return firstScene;
    }

    public int getLastScene() {
        return lastScene;
    }
}
