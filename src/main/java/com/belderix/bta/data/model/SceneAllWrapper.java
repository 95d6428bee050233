/*
 * Groups the manual and automatic scene pages, each held in a SceneWrapper.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;

/**
 * 包含自动和手动场景的包装
 */
public class SceneAllWrapper implements Serializable {
    public SceneWrapper manual;
    public SceneWrapper automatic;
}
