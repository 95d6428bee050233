/*
 * A plain holder for one account-to-device binding returned by the server: the account, the
 * device, a description and a modification time. It has getters and setters and no logic.
 */
package com.belderix.bta.page.share.pojo;

/**
 * An account a device is shared with (/uc/listBindingByDev).
 */
public class SubUser {
    private String identityId;
    private String identityAlias;
    private String iotId;
    /**
     * Kept as the text the server sent; nothing here parses it into a date.
     */
    private String gmtModified;
    private String description;

    public String getIdentityID() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public String getIotID() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
