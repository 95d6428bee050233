package com.belderix.bta.page.message.pagecontrol;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.MessageActivity;
import com.belderix.bta.page.message.MessageDeviceFrament;
import com.belderix.bta.page.message.MessageNotifyFrament;
import com.belderix.bta.page.message.MessagePushFrament;
import com.belderix.bta.page.message.MessageShareFrament;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.base.pagemanage.AFragment;
import com.belderix.bta.page.message.base.pagemanage.AFragmentManager;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.MessageCountData;
import com.belderix.bta.page.message.data.PushMessageData;
import com.belderix.bta.page.message.pagecontrol.adapter.IndicatorTabAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class MessageActivityBusiness extends BaseControlBusiness<IMessageActivityOpe> {
    private static final String TAG = "MessageActivityBusiness";
    private IndicatorTabAdapter mIndicatorTabAdapter;
    private AFragmentManager mAFragmentManager;
    // 控制消息页面中是否以初始化
    private boolean isFirst = true;
    // 当前页面的消息类型：1 设备，2 分享，3 公告，4 推送
    private int mCurrentPageType = 0;

    public MessageActivityBusiness(IMessageActivityOpe ope) {
        super(ope);
        initFragmentManager(ope.getActivity(), ope.getContainerLayoutId());
    }

    @Override
    protected AHandler initUIHandler(IMessageActivityOpe ope) {
        return new MessageActivityHandler(ope);
    }

    private void initFragmentManager(MessageActivity activity, int containerLayoutId) {
        mAFragmentManager = new AFragmentManager(activity, containerLayoutId);
        mAFragmentManager.setNeedFragmentAnimator(false);
    }

    public void pageForward(Class<? extends AFragment> page) {
        mAFragmentManager.forward(page, null, true);
        if (page == MessageDeviceFrament.class) {
            mCurrentPageType = 1;
        } else if (page == MessageShareFrament.class) {
            mCurrentPageType = 2;
        } else if (page == MessageNotifyFrament.class) {
            mCurrentPageType = 3;
        } else if (page == MessagePushFrament.class) {
            mCurrentPageType = 4;
        }
    }

    public void onSelect() {
        if (mAFragmentManager == null || mAFragmentManager.getCurrentPage() == null) {
            return;
        }
        AFragment currentFragment = mAFragmentManager.getCurrentPage();
        if (currentFragment instanceof MessageDeviceFrament) {
            ((MessageDeviceFrament) currentFragment).onSelect();
        } else if (currentFragment instanceof MessageShareFrament) {
            // 分享消息页面无需处理
        } else if (currentFragment instanceof MessageNotifyFrament) {
            ((MessageNotifyFrament) currentFragment).onSelect();
        } else if (currentFragment instanceof MessagePushFrament) {
            ((MessagePushFrament) currentFragment).onSelect();
        }
    }

    public void pageForward(Class<? extends AFragment> page, Bundle args) {
        if (mAFragmentManager != null) {
            mAFragmentManager.forward(page, args, true);
        }
        if (page == MessageDeviceFrament.class) {
            mCurrentPageType = 1;
        } else if (page == MessageShareFrament.class) {
            mCurrentPageType = 2;
        } else if (page == MessageNotifyFrament.class) {
            mCurrentPageType = 3;
        } else if (page == MessagePushFrament.class) {
            mCurrentPageType = 4;
        }
    }

    public IndicatorTabAdapter getIndicatorTabAdapter() {
        if (mIndicatorTabAdapter == null) {
            mIndicatorTabAdapter = new IndicatorTabAdapter();
        }
        return mIndicatorTabAdapter;
    }

    public void requestMessageTabState() {
        sendRequestStartMessage();
        Integer zero = 0;
        // 消息类别请求参数
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("isRead", zero);
        requestDTO.put("type", "NOTICE");
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        if (mAPIClientBusiness != null) {
            IoTRequest request = mAPIClientBusiness.buildRequest(
                    "1.0.1",
                    "/message/center/record/messagetype/count",
                    params);
            mAPIClientBusiness.sendRequest(request);

            // 消息类别请求参数: 设备消息
            Map<String, Object> requestDTO_device = new HashMap<>();
            requestDTO_device.put("isRead", zero);
            requestDTO_device.put("type", "MESSAGE");
            Map<String, Object> params_device = new HashMap<>();
            params_device.put("requestDTO", requestDTO_device);
            IoTRequest request_device = mAPIClientBusiness.buildRequest(
                    "1.0.1",
                    "/message/center/record/messagetype/count",
                    params_device);
            mAPIClientBusiness.sendRequest(request_device);
        }
    }

    public List<Long> selectMobIdsData(List<BaseMessageItemData> messageData){
        List<Long> select_ids = new ArrayList<>();
        for (BaseMessageItemData item:messageData) {
            if(item instanceof PushMessageData){
                PushMessageData pushMessageData = ((PushMessageData) item);
                if(pushMessageData.selected){
                    select_ids.add(pushMessageData.record_id);
                }
            }
        }
        return select_ids;
    }

    public void delSelectedMessages(List<BaseMessageItemData> messageData) {
        if(messageData==null||messageData.size()==0){
            ToastUtils.INSTANCE.showToast("未选择消息!");
            return ;
        }
        Map<String,Object> params = new HashMap();
        params.put("type",1);
        params.put("record_ids",selectMobIdsData(messageData));
        HttpHelper.INSTANCE.getService().deletePushRecord(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<MXBaseBean<Object>>() {
            @Override
            public void onFinish(MXBaseBean<Object> data) {
                super.onFinish(data);
                if(data.getCode()==0){
                    MessageActivityBusiness.this.sendRequestSucessedMessage(MessageActivityHandler.api_code_delete_message, null);
                }else{
                    MessageActivityBusiness.this.sendRequestErrorMessage(MessageActivityHandler.api_code_delete_message, data.getMessage());
                }
            }
        });
    }

    public void clearCurrentPageMessage() {
        sendRequestStartMessage();
        switch (mCurrentPageType) {
            case 1:
                clearNormalMessage("device");
                break;
            case 3:
                clearNormalMessage("announcement");
                break;
            case 2:
                clearShareMessage();
                break;
            case 4:
                clearPushMessage();
                break;
            default:
                break;
        }
    }

    public void clearNormalMessage(String messageCategory) {
        // 消息类别请求参数
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("type", "NOTICE");
        requestDTO.put("minId", 0);
        requestDTO.put("messageType", messageCategory); //设备消息的类别为： device

        if (messageCategory.equals("device")) {
            requestDTO.put("type", "MESSAGE");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        if (mAPIClientBusiness != null) {
            IoTRequest request = mAPIClientBusiness.buildRequest(
                    "1.0.1",
                    "/message/center/record/delete",
                    params);
            mAPIClientBusiness.sendRequest(request);
        }
    }

    public void clearShareMessage() {
        if (mAPIClientBusiness != null) {
            IoTRequest request = mAPIClientBusiness.buildRequest(
                    "1.0.2",
                    "/uc/clearShareNoticeList",
                    null);
            mAPIClientBusiness.sendRequest(request);
        }
    }

    public void clearPushMessage() {
        Map<String,Object> param = new HashMap<>();
        param.put("type",2);
        HttpHelper.INSTANCE.getService().deletePushRecord(param).subscribeOn(Schedulers.io()).subscribe(new BaseObserver<MXBaseBean<Object>>() {
            @Override
            public void onFinish(MXBaseBean<Object> data) {
                super.onFinish(data);
                if(data.getCode()==0){
                    MessageActivityBusiness.this.sendRequestSucessedMessage(MessageActivityHandler.api_code_delete_message, null);
                }else{
                    MessageActivityBusiness.this.sendRequestErrorMessage(MessageActivityHandler.api_code_delete_message, data.getMessage());
                }
            }
        });
    }

    @Override
    protected void onRequestSucessed(IoTRequest ioTRequest, String data) {
        ILog.d(TAG, data);
        switch (ioTRequest.getPath()) {
            case "/message/center/record/messagetype/count":
                MessageCountData count = handData(data);
                Map rd = (Map) ioTRequest.getParams().get("requestDTO");
                String rd_type = rd.get("type").toString();
                count.type = rd_type;
                if (rd_type.equalsIgnoreCase("NOTICE")) {
                    count.device = -1;
                }
                sendRequestSucessedMessage(MessageActivityHandler.api_code_request_message_count, count);
                break;
            case "/message/center/record/delete":
            case "/uc/clearShareNoticeList":
                sendRequestSucessedMessage(MessageActivityHandler.api_code_delete_message, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailure(IoTRequest ioTRequest, String error) {
        switch (ioTRequest.getPath()) {
            case "/message/center/record/messagetype/count":
                ILog.d(TAG, error);
                sendRequestErrorMessage(MessageActivityHandler.api_code_request_message_count, error);
                break;
            case "/message/center/record/delete":
            case "/uc/clearShareNoticeList":
                sendRequestErrorMessage(MessageActivityHandler.api_code_delete_message, null);
                break;
            default:
                break;
        }
    }

    public void onResume(int position) {
        //判断是否是第一次进入this.onResume
        if (isFirst == false && mAFragmentManager != null && mAFragmentManager.getCurrentPage() != null) {
            //刷新消息等信息
            mAFragmentManager.getCurrentPage().onFragmentResume();
        } else {
            switch (position) {
                case 0:
                    pageForward(MessageDeviceFrament.class);
                    break;
                case 1:
                    pageForward(MessageShareFrament.class);
                    break;
                case 2:
                    pageForward(MessageNotifyFrament.class);
                    break;
                case 3:
                    pageForward(MessagePushFrament.class);
                    break;
                default:
                    break;
            }
            isFirst = !isFirst;
        }
    }

    public void refreshCurrentFragment() {
        if (mAFragmentManager == null || mAFragmentManager.getCurrentPage() == null) {
            return;
        }
        mAFragmentManager.getCurrentPage().onFragmentRefresh();
    }

    private MessageCountData handData(String data) {
        if (TextUtils.isEmpty(data)) return null;
        return JSON.parseObject(data, MessageCountData.class);
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }
}
