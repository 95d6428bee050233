/*
 * Loads and removes the users a device is shared with through two BaseApiClient calls and reports
 * each outcome to a single ShareSubUserBusinessCallback. setCallback must be called before a
 * request for its result to be delivered. Each response handler checks for a null callback and
 * drops the result when there is none.
 */
package com.belderix.bta.page.share.subuser;

import com.alibaba.fastjson.JSON;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.share.base.ShareBaseBusiness;
import com.belderix.bta.page.share.dto.response.ShareGetSubUserListResponseDTO;
import com.belderix.bta.page.share.pojo.SubUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSubUserBusiness extends ShareBaseBusiness {
    ShareSubUserBusinessCallback callback;

    public void setCallback(ShareSubUserBusinessCallback callback) {
        this.callback = callback;
    }

    public void getSubUserList(String iotId) {
        Map<String, Object> map = new HashMap<>();
        map.put("iotId", iotId);
        // A page size of Integer.MAX_VALUE with page 1 asks for every binding in one request.
        map.put("pageSize", Integer.MAX_VALUE);
        map.put("pageNo", 1);
        map.put("owned", 0);
        BaseApiClient.send("/uc/listBindingByDev", "1.0.2", map, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (callback == null) {
                    return;
                }
                // Missing data is reported as a null list, which the screen shows as empty.
                if (data == null) {
                    callback.onReceiveList(null);
                    return;
                }
                // The response text is parsed into ShareGetSubUserListResponseDTO, and only its
                // data list is passed on.
                ShareGetSubUserListResponseDTO dto = JSON.parseObject(data.toString(), ShareGetSubUserListResponseDTO.class);
                callback.onReceiveList(dto.getData());
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onReceiveListFailed(msg);
                }
            }
        });
    }

    public void removeSharedUser(String iotId, String identityId) {
        Map<String, Object> map = new HashMap<>();
        // The endpoint takes a list of device ids; this method always sends a one-element list.
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);
        map.put("iotIdList", iotIdList);
        map.put("targetIdentityId", identityId);
        BaseApiClient.send("/uc/unbindByManager", "1.0.2", map, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Success carries no data; the callback only learns that the removal finished and
                // then reloads on its own.
                if (callback != null) {
                    callback.onSharedUserRemovedSuccess();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onRemoveUserFailed(msg);
                }
            }
        });
    }

    public interface ShareSubUserBusinessCallback {
        void onReceiveList(List<SubUser> list);

        void onSharedUserRemovedSuccess();

        void onRemoveUserFailed(String msg);

        void onReceiveListFailed(String msg);
    }
}
