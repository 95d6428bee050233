/*
 * Base type for every scene action here, holding a virtual-button flag, a button image color and a
 * uri. It does not implement Parcelable itself.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcel;

public class TCA {

    public TCA() {
    }

    public boolean isVirtualButtonType() {
        return virtualButtonType;
    }

    public void setVirtualButtonType(boolean virtualButtonType) {
        this.virtualButtonType = virtualButtonType;
    }

    public String getVirtualButtonImageColor() {
        return virtualButtonImageColor;
    }

    public void setVirtualButtonImageColor(String virtualButtonImageColor) {
        this.virtualButtonImageColor = virtualButtonImageColor;
    }

    private boolean virtualButtonType;
    private String virtualButtonImageColor;

    /**
     * Consumes one string from the parcel and stores it as uri.
     */
    protected TCA(Parcel in) {
        uri = in.readString();
    }

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
