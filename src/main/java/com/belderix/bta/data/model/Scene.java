/*
 * Describes one scene: its ids, trigger mode, description, icon and colour, name, flags and
 * catalog and type strings. Two scenes are equal when they share a non-null id; otherwise identity
 * decides. toString renders the scene as JSON through fastjson.
 */
package com.belderix.bta.data.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Scene implements Serializable {
    public String id;

    /**
     * 触发模式
     */
    public String mode;

    public String description;
    public String iconColor;
    public String sceneId;
    public String icon;
    public boolean enable;
    public String name;
    public boolean valid;
    public String catalogId;
    public String sceneType;
    public boolean oldScene = false;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Scene) {
            Scene scene = (Scene) obj;
            // Scenes with null ids, or an argument that isn't a Scene, fall through to identity
            // comparison.
            if (this.id != null && this.id.equals(scene.id)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes by id when present and by identity otherwise, which matches equals.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
