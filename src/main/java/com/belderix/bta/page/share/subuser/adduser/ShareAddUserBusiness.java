/*
 * Adds a share in two network steps. First it looks up the target account's identity id from the
 * typed phone number or email. It then posts that id, the account, its type, the device ids and
 * the location code to /uc/shareDevicesAndScenes. Outcomes go to the one registered callback, and
 * are dropped if none is set. Server codes 2106 and 2000 are mapped to local messages.
 */
package com.belderix.bta.page.share.subuser.adduser;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.base.ShareBaseBusiness;
import com.belderix.bta.share.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

public class ShareAddUserBusiness extends ShareBaseBusiness {
    private final String TAG = "ShareAddUserBusiness";
    /**
     * Holds one callback; setCallback replaces any earlier one.
     */
    ShareAddUserBusinessCallback callback;

    public void setCallback(ShareAddUserBusinessCallback callback) {
        this.callback = callback;
    }


    public void addSubUser(final List<String> selectShareIotIdsList, final String userInput, final String mobileLocationCode, final Type type) {

        // ioToMain runs the lookup off the main thread and delivers the result on the main thread,
        // so the callback methods run where views may be touched.
        HttpHelper.INSTANCE.getService().getIdentityId(userInput)
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<MXAuth>>(){
                    @Override
                    public void onFinish(MXBaseBean<MXAuth> mxAuthMXBaseBean) {
                        super.onFinish(mxAuthMXBaseBean);
                        // Code 0 continues to the share request. Any other code forwards the
                        // server's message to onAddFail.
                        if (mxAuthMXBaseBean.getCode() == 0){
                            deviceShare(mxAuthMXBaseBean.getData().getIdentityid(), userInput, selectShareIotIdsList, mobileLocationCode, type);
                        } else {
                            if (callback != null){
                                callback.onAddFail(mxAuthMXBaseBean.getMessage());
                            }
                        }
                    }
                });

    }

    private void deviceShare(final String identityId, final String input, final List<String> selectShareIotIdsList, final String mobileLocationCode, Type type) {

        // An empty identity id ends the flow with a retry message, without sending the share
        // request.
        if (TextUtils.isEmpty(identityId)) {
            if (callback != null) {
                callback.onAddFail(AApplication.getInstance().getResources().getString(R.string.page_share_share_failed_try_again));
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("targetIdentityId", identityId);
        params.put("accountAttr", input);
        switch (type) {
            case MOBILE:
                params.put("accountAttrType", "MOBILE");
                break;
            case EMAIL:
                params.put("accountAttrType", "EMAIL");
                break;
            // Type has only MOBILE and EMAIL, so the default branch adds no accountAttrType.
            default:
                break;
        }
        params.put("iotIdList", selectShareIotIdsList);
        // Phone submissions may put null here, while email submissions always pass an empty
        // string.
        params.put("mobileLocationCode", mobileLocationCode);
        final IoTRequestBuilder builder = buildBaseRequest(params, "/uc/shareDevicesAndScenes");
        builder.setParams(params);
        ILog.e(TAG, "执行提交共享设备接口" + params.toString());
        request(builder.build(), new ShareBaseListener() {
            @Override
            public void onFail(IoTResponse ioTResponse) {
                if (callback != null) {
                    // A null response passes null, which the activity turns into its network error
                    // message.
                    if (ioTResponse == null) {
                        callback.onAddFail(null);
                    } else if (ioTResponse.getCode() == 2106) {//不能和自己共享
                        callback.onAddFail(AApplication.getInstance().getResources().getString(R.string.page_share_can_not_share_to_mine));
                    } else if (ioTResponse.getCode() == 2000) {//无法访问该用户
                        callback.onAddFail(AApplication.getInstance().getResources().getString(R.string.page_share_can_not_access_the_user));
                    } else {
                        // Any other failure code shows the response's own localized message.
                        callback.onAddFail(ioTResponse.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                if (callback != null) {
                    callback.onAddSuccess();
                }
            }
        });
    }

    public interface ShareAddUserBusinessCallback {
        void onAddSuccess();

        void onAddFail(String errMsg);
    }


    enum Type {
        MOBILE, EMAIL;
    }
}
