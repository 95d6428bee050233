/*
 * Loads and pages the share-notice list and answers share invitations, using requests built by
 * mAPIClientBusiness. The requests are: get the notice list, confirm a share, and mark share
 * messages read. Each response or failure comes back to onRequestSucessed or onRequestFailure,
 * which tell the requests apart by path. Results are then sent as MessageShareFragmentHandler
 * codes. The page counter and the previous-date value are shared across pages, and isAgree carries
 * the user's choice from replyTheShareOpe into the confirm response.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.ShareMessageData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 共享信息的数据模块
 */
public class MessageShareFragmentBusiness extends BaseControlBusiness<IMessageShareFragmentOpe> {
    private static final String TAG = "MessageShareFragmentBusiness";
    private static final int pageSize = 20;//每次请求的size
    private static final int fisrtPageIndex = 1;//第一次请求的页码

    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;

    /**
     * Only a successful list response advances this. A failed load-more leaves it in place, so the
     * next load-more asks for the same page again.
     */
    private int needloadPageNum = 1;//待加载的页码
    private DateUtils mDateUtils;
    /**
     * gmtCreate string of the last placed row, used to decide where date headers go. reset
     * restores the same starting value.
     */
    private String mPreDate = "1000";

    public MessageShareFragmentBusiness(IMessageShareFragmentOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    protected AHandler initUIHandler(IMessageShareFragmentOpe iViewOpe) {
        return new MessageShareFragmentHandler(iViewOpe);
    }


    /**
     * 刷新消息
     *
     * @param isNeedLoadView 是否需要显示Loading
     */

    public void refreshRecentMessages(boolean isNeedLoadView) {
        reset();
        sendCustomMessage(MessageShareFragmentHandler.customcode_pagedatalist_prerefresh, null);
        if (isNeedLoadView)
            sendRequestStartMessage();
        // After reset this is always page 1.
        loadShareMessage(needloadPageNum);
    }

    private void reset() {
        needloadPageNum = 1;
        mPreDate = "1000";
    }

    /**
     * 加载更多的共享消息
     */
    public void loadMoreMessage() {
        // No increment happens here. The counter was already advanced by the last successful list
        // response.
        loadShareMessage(needloadPageNum);
    }

    public void loadShareMessage(int pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNum);
        params.put("pageSize", pageSize);
        // The path given here is the key that the response and failure switches match on.
        IoTRequest request = this.mAPIClientBusiness.buildRequest("1.0.7", Scheme.HTTPS, "/uc/getShareNoticeList", params);
        this.mAPIClientBusiness.sendRequest(request);
    }

    /**
     * 确认共享操作
     *
     * @param recordId 消息ID
     * @param isAgree  是否同意
     */

    public void replyTheShareOpe(String recordId, boolean isAgree) {
        sendRequestStartMessage();
        Map<String, Object> params = new HashMap<>();
        List<String> recordIdList = new ArrayList();
        recordIdList.add(recordId);
        params.put("recordIdList", recordIdList);
        // The boolean is sent as 1 for agree and 0 for decline.
        params.put("agree", isAgree ? 1 : 0);
        IoTRequest request = this.mAPIClientBusiness.buildRequest("1.0.2", Scheme.HTTPS, "/uc/confirmShare", params);
        this.mAPIClientBusiness.sendRequest(request);

        // Stored after the request is sent. The confirm response reads whatever value the most
        // recent call left.
        this.isAgree = isAgree;
    }

    public void modifyMessageRecord() {
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "share");
        requestDTO.put("type", "NOTICE");
        // Marks share NOTICE messages with minId 0 as read (isRead 1). Its success maps to the
        // read-status view update.
        requestDTO.put("minId", 0);
        requestDTO.put("isRead", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest request = this.mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/modify", params);
        this.mAPIClientBusiness.sendRequest(request);
    }

    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter(int fragmentType) {
        // The fragmentType from the first call fixes the adapter, and later calls with a different
        // type return the same instance.
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter(fragmentType);
        }
        return mRecycleViewAdapter;
    }

    private boolean isAgree;

    @Override
    protected void onRequestSucessed(IoTRequest request, String data) {
        // The request's own params are read back so the response can tell page 1 from a load-more.
        Map<String, Object> params = request.getParams();
        ILog.d(TAG, data);
        String path = request.getPath();
        switch (path) {
            case "/uc/getShareNoticeList":
                // This increments on any list success, even page 1: refresh requests page 1,
                // success sets 2, and load-more then requests 2.
                needloadPageNum++;
                ShareMessageData shareMessageData = parse2Model(data);
                // The Integer is unboxed to compare with 1. It relies on pageNo having been put as
                // an int in loadShareMessage.
                if ((Integer) params.get("pageNo") == 1) {
                    //当第一次加载时，判断为空与非空
                    if (shareMessageData == null || shareMessageData.data == null || shareMessageData.data.size() == 0) {
                        sendCustomMessage(MessageShareFragmentHandler.customcode_paged_nodata, null);
                    } else {
                        List<BaseMessageItemData> multiData = handleData(shareMessageData);
                        sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_request_sharemessage_firstpage, multiData);
                    }
                } else {
                    //当加载更多时，判断新加载的内容是否为空
                    if (shareMessageData != null && shareMessageData.data != null) {
                        if (shareMessageData.data.size() > 0) {
                            List<BaseMessageItemData> multiData = handleData(shareMessageData);
                            sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_request_sharemessage_loadmore, multiData);
                        }
                    }
                }
                // With pageSize 20, 7 items mark the list complete. A null model or null data does
                // not mark it complete.
                if (shareMessageData != null && shareMessageData.data != null && shareMessageData.data.size() < pageSize) {
                    sendCustomMessage(MessageShareFragmentHandler.customcode_pagedatalist_complete_load, null);
                }
                break;
            case "/message/center/record/modify":
                sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_modify_devicemessage_status, null);
                break;
            case "/uc/confirmShare":
                ShareMessageData msgData = parse2Model(data);
                // Only the first returned item is used. Its targetId drives the shadow refresh and
                // the binding below.
                List<ShareMessageItemData> shareMsgs = msgData == null ? null : msgData.data;
                String deviceTargetId = null;
                ShareMessageItemData messageItemData = null;
                if (shareMsgs != null && shareMsgs.size() > 0) {
                    messageItemData = shareMsgs.get(0);
                    deviceTargetId = messageItemData.targetId;
                }
                // The item may be null here when the reply has no data. The handler passes it to
                // notifyPageMsgReplyStatus as is.
                sendRequestSucessedMessage(MessageShareFragmentHandler.apicode_reply_share_device_msg, messageItemData);
                handleState();

                //1. 发送RoomUpdateEvent
                RoomUpdateEvent event = new RoomUpdateEvent();
                event.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
                EventBus.getDefault().post(event);

                //2、刷新影子信息
                UpdateParam param = new UpdateParam();
                param.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
                // The shadow refresh runs only when the reply carried a target id. Its result is
                // only logged.
                if (deviceTargetId != null)
                DeviceShadowMgr.getInstance().refreshDeviceShadow(deviceTargetId, param, new IProcessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
                    }
                });

                //3、绑定共享设备
                if (isAgree && deviceTargetId != null) {
                    MXIlopHelper.INSTANCE.bindSharedDevice(deviceTargetId);

                }
                break;
        }
    }

    public ShareMessageData parse2Model(String data) {
        // An empty or null body gives null, and callers check for that before reading data.
        if (TextUtils.isEmpty(data))
            return null;
        return JSON.parseObject(data, ShareMessageData.class);
    }

    @Override
    protected void onRequestFailure(IoTRequest request, String errmsg) {

        ILog.d(TAG, errmsg);
        Map<String, Object> params = request.getParams();
        String path = request.getPath();
        switch (path) {
            case "/uc/getShareNoticeList":
                // A failed page 1 shows the full load-error tip, and any other page shows the
                // load-more tip.
                if ((Integer) params.get("pageNo") == 1) {
                    sendRequestErrorMessage(MessageShareFragmentHandler.apicode_request_sharemessage_firstpage, errmsg);
                } else {
                    sendRequestErrorMessage(MessageShareFragmentHandler.apicode_request_sharemessage_loadmore, errmsg);
                }
                break;
            case "/message/center/record/modify":
                sendRequestErrorMessage(MessageShareFragmentHandler.apicode_modify_devicemessage_status, null);
                break;
            case "/uc/confirmShare":
                sendRequestErrorMessage(MessageShareFragmentHandler.apicode_reply_share_device_msg, errmsg);
                break;
        }
    }

    private void handleState() {
    }

    /**
     * Modifies the parsed items in place (divider flag, footer date, missing create time) and adds
     * them to the row list, with DateItemData headers between days.
     */
    private List<BaseMessageItemData> handleData(ShareMessageData shareMessageData) {
        List<BaseMessageItemData> data = new ArrayList<>();
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }
        if (shareMessageData != null && shareMessageData.data != null) {
            for (ShareMessageItemData originItem : shareMessageData.data) {
                // An item without gmtCreate takes the previous row's date, so it falls under the
                // same header and no new header is added.
                if (TextUtils.isEmpty(originItem.gmtCreate)) {
                    originItem.gmtCreate = mPreDate;
                }

                originItem.isNeedTopDivide = true;
                // For example, create dates of day A, A, B give header A, A, A, header B, B.
                // mPreDate carries over, so a next page that starts on day B adds no header.
                if (!mDateUtils.isTheSameDay(mPreDate, originItem.gmtCreate)) {
                    DateItemData dateItemData = new DateItemData();
                    dateItemData.date = mDateUtils.covertDate2TitleDate(originItem.gmtCreate);
                    data.add(dateItemData);
                }
                originItem.footerDate = mDateUtils.covertDate2fotterDate(originItem.gmtCreate);
                data.add(originItem);
                mPreDate = originItem.gmtCreate;
            }
        }
        return data;
    }

}
