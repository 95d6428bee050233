/*
 * Serializable holder for a scene-specific position that stays -1 until a caller assigns one.
 */
package com.belderix.bta.page.scene.intelligence.data;

import java.io.Serializable;

/**
 * 场景类专属数据
 *
 */
public class SceneExtraData implements Serializable {
    public int position = -1;
}
