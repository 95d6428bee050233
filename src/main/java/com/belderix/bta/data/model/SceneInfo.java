/*
 * Adds conditions, triggers, a fastjson array of actions and a rebind flag to Scene. Equality,
 * hashing and JSON output are inherited from Scene.
 */
package com.belderix.bta.data.model;

import com.alibaba.fastjson.JSONArray;

/**
 * 场景包装信息
 */
public class SceneInfo extends Scene {
    public Object conditions;
    public Object triggers;
    public JSONArray actions;
    public Object caConditions;
    //联动场景是否重新绑定
    public boolean reBind = false;
}
