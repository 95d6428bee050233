package com.belderix.bta.page.share.dto.response;

import com.belderix.bta.page.share.pojo.SubUser;

import java.util.List;

/**
 * A page of /uc/listBindingByDev: the accounts the device is bound to.
 */
public class ShareGetSubUserListResponseDTO {
    private List<SubUser> data;

    public List<SubUser> getData() {
        return data;
    }

    public void setData(List<SubUser> data) {
        this.data = data;
    }
}
