/*
 * Drives the device-message list: it builds query, mark-read and delete requests for the
 * message-center API, turns query results into list rows, and reports outcomes to the view as
 * numbered codes that MessageDeviceFragmentHandler dispatches. Query and modify results come back
 * through onRequestSucessed and onRequestFailure, which choose a branch by request path, while the
 * two delete calls use their own callbacks. Paging works as a cursor. reset sets
 * mNeedLoadPageMaxId to Long.MAX_VALUE and restores mPreDate, handleData lowers the cursor to the
 * smallest id it has seen and records the last date, and loadMoreMessage sends that cursor as
 * maxId. A refresh must go through reset before its request is built, or its result would be
 * treated as a later page.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.DeviceMessageData;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;
import com.belderix.bta.page.message.viewholder.DeviceMessageItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * 设备消息控制器
 */
public class MessageDeviceFragmentBusiness extends BaseControlBusiness<IMessageDeviceFragmentOpe> {
    private final static String TAG = "MessageDeviceFragmentBusiness";
    /**
     * Rows requested per query; a result shorter than this is taken as the last page.
     */
    private final static int pageSize = 20;
    private final static int fisrtPageIndex = 1;
    /**
     * Page number sent as pageNo. reset sets it to 1 and this class never changes it, so
     * successive pages differ only by maxId.
     */
    private int needloadPageNum = 1;
    /**
     * Paging cursor: Long.MAX_VALUE right after reset, then the smallest message id handleData has
     * seen. Both result handlers treat pageNo 1 with the cursor still at Long.MAX_VALUE as the
     * first page.
     */
    private long mNeedLoadPageMaxId;
    /**
     * Date of the last row turned into list data, so handleData can tell whether the next row
     * starts a new day, also across pages; reset restores the initial value.
     */
    private String mPreDate = "1000";
    private final String deleteDeviceMsg;

    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;
    private DateUtils mDateUtils;
    /**
     * Passed to the adapter only when getRecyclerViewAdapter first creates it, so
     * setItemDelListener must run before that first call.
     */
    private DeviceMessageItemHolder.ItemDelListener itemDelListener;

    public MessageDeviceFragmentBusiness(IMessageDeviceFragmentOpe iViewOpe) {
        super(iViewOpe);
        deleteDeviceMsg = "/message/center/record/delete";
    }

    @Override
    protected AHandler initUIHandler(IMessageDeviceFragmentOpe iMessageDeviceFragmentOpe) {
        return new MessageDeviceFragmentHandler(iMessageDeviceFragmentOpe);
    }

    //刷新列表
    public void refreshRecentMessages(boolean needLoading) {
        // Must run before the request is built, because loadDeviceMessage reads the cursor and the
        // result handler relies on it being Long.MAX_VALUE to take the first-page path.
        reset();
        //提前通知前端准备刷新列表--比如清除一遍已有数据啊
        sendCustomMessage(MessageDeviceFragmentHandler.customcode_pagedatalist_prerefresh, null);
        // With needLoading false, as after a bulk delete, the list refreshes without showing the
        // loading view.
        if (needLoading) {
            sendRequestStartMessage();
        }
        loadDeviceMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    private void reset() {
        //刷新时重置需要请求页数
        needloadPageNum = fisrtPageIndex;
        mNeedLoadPageMaxId = Long.MAX_VALUE;
        mPreDate = "1000";
    }

    /**
     * Continues from the cursor left by the previous page; e.g. after a page whose ids ran from
     * 140 down to 121, the next request carries maxId 121.
     */
    public void loadMoreMessage() {
        ILog.d(TAG, "------loadMoreMessage");
        loadDeviceMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    /**
     * Older query by page number only, without sortType, minId or maxId; its result still goes
     * through onRequestSucessed, where the cursor state decides first page versus more.
     */
    @Deprecated
    public void loadDeviceMessage(int currentPage) {
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "device");//消息类型
        requestDTO.put("type", "MESSAGE");
        requestDTO.put("pageNo", currentPage);
        requestDTO.put("pageSize", pageSize);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.6", "/message/center/record/query", params);
        mAPIClientBusiness.sendRequest(build);
    }

    /**
     * Builds the cursor query for device messages: sortType 2, ids between minId 0 and maxIds, at
     * most pageSize rows, on API version 1.0.6; the response arrives in onRequestSucessed under
     * the query path.
     */
    public void loadDeviceMessage(int currentPage, long maxIds) {
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "device");//消息类型
        requestDTO.put("type", "MESSAGE");
        requestDTO.put("sortType", 2);//排序方式
        requestDTO.put("pageNo", currentPage);
        requestDTO.put("pageSize", pageSize);
        requestDTO.put("minId", 0);//最小记录号
        requestDTO.put("maxId", maxIds);//最大记录号
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.6", "/message/center/record/query", params);
        mAPIClientBusiness.sendRequest(build);
    }

    /**
     * 用于modifyMessageRecord接口
     */
    public void modifyMessageRecord() {
        // Marks device messages as read with isRead 1 from minId 0 on API version 1.0.1; success
        // or failure is reported with the modify status code.
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "device");//消息类型
        requestDTO.put("type", "MESSAGE");
        requestDTO.put("minId", 0);
        requestDTO.put("isRead", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/modify", params);
        mAPIClientBusiness.sendRequest(build);
    }

    /**
     * 用于modifyMessageRecord接口 传入消息ID
     */
    public void modifyMessageRecord(String keyIds) {
        // Variant for given records: keyId carries the ids string and no messageType is sent; uses
        // API version 1.0.10.
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("type", "MESSAGE");
        requestDTO.put("keyId", keyIds);
        requestDTO.put("isRead", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.10", "/message/center/record/modify", params);
        mAPIClientBusiness.sendRequest(build);
    }

    public void setItemDelListener(DeviceMessageItemHolder.ItemDelListener listener) {
        itemDelListener = listener;
    }

    /**
     * Creates the adapter on the first call and returns the same instance afterwards, even if the
     * listener is changed later.
     */
    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter(itemDelListener);
        }
        return mRecycleViewAdapter;
    }

    @Override
    protected void onRequestSucessed(IoTRequest iotRequest, String result) {
        // The request's own params are read back so the result can be routed by the pageNo that
        // was sent.
        Map<String, Object> params = iotRequest.getParams();

        ILog.d(TAG, result);
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                DeviceMessageData data = parse2Model(result);
                if (params != null && params.get("requestDTO") != null) {
                    if (params.get("requestDTO") instanceof Map) {
                        Map requestBooBody = (Map) params.get("requestDTO");
                        if (requestBooBody.get("pageNo") != null) {
                            // The cast works because pageNo was stored as a boxed int when the
                            // request was built.
                            int pageNoUser = (int) requestBooBody.get("pageNo");
                            // First page when pageNo is 1 and handleData has not yet moved the
                            // cursor; an empty first page shows the no-data state instead of a
                            // list.
                            if (pageNoUser == 1 && mNeedLoadPageMaxId == Long.MAX_VALUE) {
                                if (data == null || data.data == null || data.data.size() == 0) {
                                    sendCustomMessage(MessageDeviceFragmentHandler.customcode_paged_nodata, null);
                                } else {
                                    sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_firstpage, handleData(data.data));
                                }
                            } else {
                                // An empty later page still sends the load-more code, with null
                                // rows.
                                if (data != null && data.data != null && data.data.size() > 0) {
                                    sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_loadmore, handleData(data.data));
                                } else {
                                    sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_loadmore, null);
                                }
                            }
                            // Runs after the success message on either path; e.g. a page of 13
                            // rows is below 20, so the view is told no more pages remain. Null
                            // data counts as zero rows.
                            if (data == null || data.data == null || data.data.size() < pageSize) {
                                //如果最新一页的数量就不够一页的数量了-->通知已经加载完成-上滑加载此处不能刷新数据--只能在加载成功时刷新数据
                                sendCustomMessage(MessageDeviceFragmentHandler.customcode_pagedatalist_complete_load, null);
                            }
                        }
                    }
                }
                break;
            case "/message/center/record/modify":
                // Both modify variants end here with no payload; the view then marks its messages
                // as read.
                sendRequestSucessedMessage(MessageDeviceFragmentHandler.apicode_modify_devicemessage_status, null);
                break;
        }
    }

    /**
     * Deletes every checked row in one request. On code 200 the list reloads from the first page
     * without the loading view; otherwise the server's localized message is shown.
     */
    public void delSelectedMsg() {
        HashMap<String, Object> requestDTO = new HashMap<>();

        requestDTO.put("type", "MESSAGE");
        requestDTO.put("keyIds", deviceSelectIdsData());
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.8", "/message/center/record/delete", params);
        mAPIClientBusiness.sendRequest(build, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A failure shows the exception text only when it is non-empty.
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.INSTANCE.showToast(msg);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse == null) {
                    return;
                }
                if (ioTResponse.getCode() == 200) {
                    refreshRecentMessages(false);
                } else {
                    ToastUtils.INSTANCE.showToast(ioTResponse.getLocalizedMsg());
                }
            }
        });
    }

    /**
     * Collects the ids of device rows whose selected flag is set and skips date header rows;
     * returns an empty list when nothing is selected.
     */
    public List<String> deviceSelectIdsData() {
        List<String> ids = new ArrayList<>();
        List<BaseMessageItemData> dataList = getRecyclerViewAdapter().getDataList();
        for (BaseMessageItemData item: dataList) {
            if (item instanceof DeviceMessageItemData) {
                DeviceMessageItemData selectedItem = (DeviceMessageItemData) item;
                if (selectedItem.selected) {
                    ids.add(selectedItem.id);
                }
            }
        }
        return ids;
    }
    /**
     * Bound to the main looper so the delete callback's list changes run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Deletes the given records and, on success, removes only the row at removeIndex instead of
     * reloading. The caller must pass that row's index in the adapter's current list, and the
     * adapter must already exist.
     */
    public void delDeviceMsg(List<DeviceMessageItemData> delDatas , int removeIndex) {
        List<String> ids = new ArrayList<>();
        for (DeviceMessageItemData dataItem: delDatas) {
            ids.add(dataItem.id);
        }
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("type", "MESSAGE");
        requestDTO.put("keyIds", ids);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.8", "/message/center/record/delete", params);
        mAPIClientBusiness.sendRequest(build, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.INSTANCE.showToast(msg);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse == null) {
                    return;
                }
                if (ioTResponse.getCode() == 200) {
                    mHandler.post(()->{
                        // Removing from the data list before notifyItemRemoved keeps the adapter's
                        // count consistent with the notification.
                        mRecycleViewAdapter.getDataList().remove(removeIndex);
                        mRecycleViewAdapter.notifyItemRemoved(removeIndex);
                    });
                } else {
                    ToastUtils.INSTANCE.showToast(ioTResponse.getLocalizedMsg());
                }
            }
        });
    }

    @Override
    protected void onRequestFailure(IoTRequest iotRequest, String errorString) {
        // Mirrors the success routing: the same pageNo and cursor test picks the first-page or
        // load-more error code, and a failed modify reports its code with no text.
        Map<String, Object> params = iotRequest.getParams();
        ILog.d(TAG, errorString);
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                if (params != null && params.get("requestDTO") != null) {
                    if (params.get("requestDTO") instanceof Map) {
                        Map requestBooBody = (Map) params.get("requestDTO");
                        if (requestBooBody.get("pageNo") != null) {
                            int pageNoUser = (int) requestBooBody.get("pageNo");
                            // Uses the current cursor rather than the maxId that was sent, so a
                            // failed request right after reset still counts as the first page.
                            if (pageNoUser == 1 && mNeedLoadPageMaxId == Long.MAX_VALUE) {
                                sendRequestErrorMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_firstpage, errorString);
                            } else {
                                sendRequestErrorMessage(MessageDeviceFragmentHandler.apicode_request_devicemessage_loadmore, errorString);
                            }
                        }
                    }
                }
                break;
            case "/message/center/record/modify":
                sendRequestErrorMessage(MessageDeviceFragmentHandler.apicode_modify_devicemessage_status, null);
                break;
        }
    }

    /**
     * Returns null for null or empty text; otherwise fastjson maps the whole response onto
     * DeviceMessageData.
     */
    public DeviceMessageData parse2Model(String resultStr) {
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        return JSON.parseObject(resultStr, DeviceMessageData.class);
    }

    /**
     * Turns one page of messages into list rows. It inserts a DateItemData header whenever a
     * message's day differs from the previous row's, and as a side effect advances the cursor and
     * mPreDate.
     */
    private List<BaseMessageItemData> handleData(List<DeviceMessageItemData> messageItemDataList) {
        List<BaseMessageItemData> retData = new ArrayList<>();
        if (messageItemDataList == null) {
            return retData;
        }
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }
        for (DeviceMessageItemData item : messageItemDataList) {
            // A message without a creation time takes the previous row's date and is compared as
            // if it were on that day.
            if (TextUtils.isEmpty(item.gmtCreate)) {
                item.gmtCreate = mPreDate;
            }
            item.isNeedTopDivide = true;
            // Because mPreDate carries over between pages, a page whose first message falls on the
            // same day as the previous page's last message gets no repeated header.
            if (!mDateUtils.isTheSameDay(mPreDate, item.gmtCreate)) {
                DateItemData dateItemData = new DateItemData();
                dateItemData.date = mDateUtils.covertDate2TitleDate(item.gmtCreate);
                retData.add(dateItemData);
            }
            item.footerDate = mDateUtils.covertDate2fotterDate(item.gmtCreate);
            retData.add(item);
            // Keeps the smallest id; e.g. rows 140, 139 … 121 leave the cursor at 121. Ids must
            // parse as long values, or parseLong throws.
            mNeedLoadPageMaxId = mNeedLoadPageMaxId > Long.parseLong(item.id) ? Long.parseLong(item.id): mNeedLoadPageMaxId;
            mPreDate = item.gmtCreate;//翻页数据时用到(前后连续)
        }
        return retData;
    }

}
