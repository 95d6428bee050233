/*
 * Records one scene run: log and scene ids, scene name, result code, run time, icon, colour and a
 * delete flag. The boxed Integer and Long fields stay null when a value is absent.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;

public class SceneLog implements Serializable {
    /**
     * 日志id
     */
    public String id;

    /**
     * 场景id
     */
    public String sceneId;

    /**
     * 场景名称
     */
    public String sceneName;

    /**
     * 日志结果
     */
    public Integer result;

    /**
     * 执行时间
     */
    public Long time;

    /**
     * 场景图标
     */
    public String icon;

    /**
     * 场景背景色
     */
    public String iconColor;

    public boolean isDelete;
}
