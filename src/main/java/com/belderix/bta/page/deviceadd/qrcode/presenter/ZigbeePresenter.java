/*
 * Runs Zigbee sub-device provisioning through a gateway. start shows a guide, or a no-strategy
 * page when the model has no current AwssInfo. Confirming the guide shows progress and calls
 * startMonitor. startMonitor asks the cloud to let the gateway admit sub-devices, then subscribes
 * to the topo status topic. A message reporting status 0 for the expected product key stops
 * monitoring and binds the reported device name. Timing and results go into a user-track builder,
 * which is sent on permit failure or after binding. Retry, timeout, stopProvision and destroy all
 * end the subscription.
 */
package com.belderix.bta.page.deviceadd.qrcode.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.bind.LinkUTBindingCallBack;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.network.ThingGatewayPermit;
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment;
import com.belderix.bta.page.deviceadd.qrcode.GuideFragment;
import com.belderix.bta.page.deviceadd.qrcode.HelpFragment;
import com.belderix.bta.page.deviceadd.qrcode.NoAwssFragment;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;
import com.belderix.bta.page.deviceadd.qrcode.entity.ZigbeeBindResult;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;
import com.belderix.bta.page.ut.ZigbeeLinkUserTrack;
import com.belderix.bta.ut.UserTrackUtils;

public class ZigbeePresenter extends AbsWifiPresenter {

    private static final String TAG = "provision-ZigbeePresenter";
    /**
     * Used both to subscribe and as a substring filter in shouldHandle.
     */
    public static final String TOPIC = "thing/topo/add/status";

    /**
     * Both listeners are kept in fields so stopMonitor can unsubscribe the same objects that
     * startMonitor registered. They are null until startMonitor runs.
     */
    private IMobileDownstreamListener mDlListener;
    private IMobileSubscrbieListener mSubListener;

    /**
     * A new builder is created on each startMonitor call, and the permit, downstream and bind
     * callbacks all write their timestamps into it.
     */
    private ZigbeeLinkUserTrack.Builder zigbeeUTBuilder;

    public ZigbeePresenter(ProvisionActivity activity) {
        super(activity);
    }

    @Override
    public void start() {

        BaseFragment fragment = new GuideFragment();
        // getCurrentAwss is null when the order list is null or empty, and then the no-strategy
        // page replaces the guide.
        if (SimpleModel.getInstance().getCurrentAwss() == null) {
            fragment = NoAwssFragment.newInstance(getMActivity().getString(R.string.deviceadd_desc_no_awss_list));
        }
        getMActivity().addFragment(fragment, false);
    }

    @Override
    public void onGuideOk(String from) {
        super.onGuideOk(from);
        // The jump type is recorded before the progress fragment is added with the same value.
        setJumpType(from);
        addProgressFragment(true, from);
        startMonitor();
    }

    @Override
    public void onShowHelp() {
        getMActivity().addFragment(new HelpFragment());
    }

    @Override
    public void onRetry() {
        super.onRetry();
        stopTimer();
        stopMonitor();
        // With exactly one gateway, the user goes back to the guide to try again. With zero or
        // several, the activity finishes as failed.
        if (getMModel().zigbeeGetWaySize == 1) {
            getMActivity().popBackStackImmediateToEntryWith(GuideFragment.class.getSimpleName());
        } else {
            getMActivity().finishFailed();
        }
    }

    private void startMonitor() {
        zigbeeUTBuilder = new ZigbeeLinkUserTrack.Builder();
        // Starts the overall binding timer and tags the record as a Zigbee bind for the model's
        // product key.
        zigbeeUTBuilder.startTimeBinding(UserTrackUtils.getUTCTimeToString())
                .eventName("p-zigbeeBind")
                .sdkVersion("1.0.0")
                .netType("NET_ZIGBEE")
                .pk(getMModel().productKey);

        zigbeeUTBuilder.startTimePermit(UserTrackUtils.getUTCTimeToString());
        //<-- 网关允许子设备入网
        ThingGatewayPermit.Request request = new ThingGatewayPermit.Request(SimpleModel.getInstance().iotId, getMModel().productKey, getMTimeoutS());
        BaseApiClient.send("/thing/gateway/permit", "1.0.2", request, new ApiDataCallBack<ThingGatewayPermit.Response>() {
            @Override
            public void onSuccess(ThingGatewayPermit.Response data) {
                // Success only records the permit end time. The actual join result arrives later
                // as a downstream message.
                zigbeeUTBuilder.endTimePermit(UserTrackUtils.getUTCTimeToString());
                ALog.d(TAG, "+<-- send onSuccess");
            }

            @Override
            public void onFail(int code, String msg) {
                ALog.w(TAG, "+<--send onFail code:" + code + " msg:" + msg);
                // On failure the timer stops and the error code becomes "999103+" followed by the
                // server code, so code 500 gives "999103+500". The record is then completed, sent
                // once, and the fail page is shown.
                stopTimer();
                setMErrorCode("999103" + '+' + code);
                setMErrorMsg(getMActivity().getString(R.string.deviceadd_error_system_fail));
                zigbeeUTBuilder.endTimePermit(UserTrackUtils.getUTCTimeToString());
                zigbeeUTBuilder.pResult("0").errorCode(getMErrorCode()).endTimeBinding(UserTrackUtils.getUTCTimeToString());
                zigbeeUTBuilder.build().sendUT();
                getMActivity().addFailFragment(getMErrorCode(), getMErrorMsg());
            }
        });

        mSubListener = new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String s) {
                ALog.d(TAG, "+<-- IMobileSubscrbieListener onSuccess ");
            }

            @Override
            public void onFailed(String s, AError error) {
                ALog.w(TAG, "+<-- IMobileSubscrbieListener onFailed ");
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        };
        mDlListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, String cmd) {
                ALog.d(TAG, "+<-- registerDownstreamListener onCommand s:" + topic + " s1:" + cmd);
                // Messages that arrive after provisioning has stopped are dropped.
                if (getMProvisionStopped()) {
                    ALog.d(TAG, "provision has stopped, ignore");
                    return;
                }

                if (!TextUtils.isEmpty(cmd)) {
                    ZigbeeBindResult result = JSON.parseObject(cmd, ZigbeeBindResult.class);
                    // Only successful joins with a device name count, and 507 further requires a
                    // case-insensitive product key match. Messages for other products are ignored,
                    // and monitoring continues.
                    if (result.status == 0 && !TextUtils.isEmpty(result.subDeviceName)) {
                        if (getMModel().productKey.equalsIgnoreCase(result.subProductKey)) {
                            zigbeeUTBuilder.topoAddStatus(UserTrackUtils.getUTCTimeToString());
                            // Unsubscribes before binding so further topic messages no longer
                            // reach this listener and cannot start a second bind.
                            stopMonitor();
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.productKey = getMModel().productKey;
                            deviceInfo.deviceName = result.subDeviceName;

                            // doBinding and enBinding mark the bind call's start and end.
                            // onSuccess or onFailed completes the record with result 1 or 0 and
                            // sends it.
                            bindDevice(deviceInfo, new LinkUTBindingCallBack() {
                                @Override
                                public void doBinding() {
                                    zigbeeUTBuilder.startTimeBind(UserTrackUtils.getUTCTimeToString());
                                }

                                @Override
                                public void enBinding() {
                                    zigbeeUTBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                                }

                                @Override
                                public void onSuccess() {
                                    zigbeeUTBuilder
                                            .pResult("1")
                                            .endTimeBinding(UserTrackUtils.getUTCTimeToString());
                                    zigbeeUTBuilder.build().sendUT();
                                }

                                @Override
                                public void onFailed(String code) {
                                    zigbeeUTBuilder
                                            .pResult("0")
                                            .endTimeBinding(UserTrackUtils.getUTCTimeToString());
                                    zigbeeUTBuilder.errorCode(code);
                                    zigbeeUTBuilder.build().sendUT();
                                }
                            });

                        }
                    }


                }

            }

            @Override
            public boolean shouldHandle(String topic) {
                // Matches by substring, so any topic path that includes TOPIC is handled.
                boolean res = topic.contains(TOPIC);
                ALog.d(TAG, "+<-- handle:" + res + " for topic:" + topic);
                return res;
            }
        };
        ALog.d(TAG, "+<--subscrbie mSubListener:" + mSubListener);
        // Subscribes to the topic on the channel, then registers the listener that receives its
        // messages.
        MobileChannel.getInstance().subscrbie(TOPIC, mSubListener);
        ALog.d(TAG, "+<--registerDownstreamListener mDlListener:" + mDlListener);
        MobileChannel.getInstance().registerDownstreamListener(true, mDlListener);
    }

    @Override
    protected void onTimeout(int resetSeconds) {
        // A timeout shows code 999304 with an empty message and then ends the subscription.
        super.onTimeout(resetSeconds);
        setMErrorCode("999304");
        setMErrorMsg("");
        getMActivity().addFailFragment(getMErrorCode(), getMErrorMsg());
        stopMonitor();
    }

    void stopMonitor() {
        // <-- 取消订阅
        ALog.d(TAG, "+<--unSubscrbie mSubListener:" + mSubListener);
        // Uses the stored listener fields, so these calls pair with the ones made in startMonitor.
        MobileChannel.getInstance().unSubscrbie(TOPIC, mSubListener);

        ALog.d(TAG, "+<--unRegisterDownstreamListener mDlListener:" + mDlListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(mDlListener);
    }

    @Override
    public void stopProvision() {
        // Besides the base stop, ends the topic subscription.
        super.stopProvision();
        stopMonitor();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Destroy also runs stopProvision, which stops monitoring.
        stopProvision();
    }
}
