/*
 * Describes moving one scene from position fromOrder to position toOrder. sceneId stays null until
 * it is set.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;

public class SceneReorder implements Serializable {
    /**
     * 修改顺序的场景ID
     */
    public String sceneId = null;

    /**
     * 修改的场景原始顺序
     */
    public int fromOrder;

    /**
     * 修改的场景修改后顺序
     */
    public int toOrder;
}
