/*
 * Message describing a scene change. The defaults mean a plain scene-list update, with subType and
 * extraData left null unless set.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 场景EventBus Message
 */
public class SceneEventMessage implements Serializable {
    public String type = "update";
    public String subType = null;
    public Map extraData = null;
    public String message = "update scene List";
}
