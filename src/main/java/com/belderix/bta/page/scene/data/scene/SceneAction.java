/*
 * Represents another scene used as an action, storing its id, name, icon, color and a status code.
 * The five strings are parcelled in a fixed order, and isValid judges the action by its status
 * alone.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneAction extends TCA implements Parcelable {
    private String sceneId;
    private String name;
    private String icon;
    private String color;
    private String status;

    public SceneAction() {

    }

    /**
     * Reads sceneId, name, icon, color and status in that order. This must stay identical to
     * writeToParcel, or values land in the wrong fields.
     */
    protected SceneAction(Parcel in) {
        sceneId = in.readString();
        name = in.readString();
        icon = in.readString();
        color = in.readString();
        status = in.readString();
    }

    public static final Creator<SceneAction> CREATOR = new Creator<SceneAction>() {
        @Override
        public SceneAction createFromParcel(Parcel in) {
            return new SceneAction(in);
        }

        @Override
        public SceneAction[] newArray(int size) {
            return new SceneAction[size];
        }
    };

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Uses the same rule as DevicePropertyAction.isValid: only "2" and "0" make the action
     * invalid, so a null or unknown status returns true.
     */
    public boolean isValid() {
        return !"2".equals(status) && !"0".equals(status);
    }

    /**
     * Lists only sceneId, name and icon; color and status do not appear in the output.
     */
    @Override
    public String toString() {
        return "SceneAction{" +
                "sceneId='" + sceneId + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sceneId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(color);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
