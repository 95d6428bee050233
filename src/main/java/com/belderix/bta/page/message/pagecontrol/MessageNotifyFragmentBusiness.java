/*
 * Drives the announcement list the same way as the device list: it sends message-center queries
 * for NOTICE records, converts the results into dated rows, and reports outcomes to the view
 * through MessageNotifyFragmentHandler codes. Results arrive in onRequestSucessed and
 * onRequestFailure and are routed by request path. Paging keeps a cursor in mNeedLoadPageMaxId,
 * which reset sets to Long.MAX_VALUE and handleData lowers to the smallest id seen; the next page
 * is requested with that value as maxId. There is no delete or selection handling here, and the
 * adapter is built without an item listener.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.NotifyMessageData;
import com.belderix.bta.page.message.data.NotifyMessageItemData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告消息控制器
 */
public class MessageNotifyFragmentBusiness extends BaseControlBusiness<IMessageNotifyFragmentOpe> {
    private final static String TAG = "MessageNotifyFragmentBusiness";
    /**
     * A page shorter than 20 rows marks the list as fully loaded.
     */
    private final static int pageSize = 20;
    private final static int fisrtPageIndex = 1;
    private int needloadPageNum = fisrtPageIndex;
    /**
     * Cursor for the next page; Long.MAX_VALUE after reset marks the next result as the first
     * page.
     */
    private long mNeedLoadPageMaxId;
    /**
     * Date of the last row handed out, carried across pages so a day header is not repeated at a
     * page boundary.
     */
    private String mPreDate = "1000";

    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;
    private DateUtils mDateUtils;

    public MessageNotifyFragmentBusiness(IMessageNotifyFragmentOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    protected AHandler initUIHandler(IMessageNotifyFragmentOpe iViewOpe) {
        return new MessageNotifyFragmentHandler(iViewOpe);
    }

    //刷新列表
    public void refreshRecentMessages(boolean needLoading) {
        // Must run before the request is built: the request reads the cursor, and the result
        // handler relies on it being Long.MAX_VALUE to choose the first-page path.
        reset();
        //提前通知前端准备刷新列表--比如清除一遍已有数据啊
        sendCustomMessage(MessageNotifyFragmentHandler.customcode_pagedatalist_prerefresh, null);
        if (needLoading) {
            sendRequestStartMessage();
        }
        loadNotifyMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    private void reset() {
        //刷新时重置需要请求页数
        needloadPageNum = fisrtPageIndex;
        mNeedLoadPageMaxId = Long.MAX_VALUE;
        mPreDate = "1000";
    }

    /**
     * Continues from the cursor; e.g. if the last page ended at id 57, the next query carries
     * maxId 57.
     */
    public void loadMoreMessage() {
        loadNotifyMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    /**
     * Older query by page number only, without sortType or id bounds.
     */
    @Deprecated
    public void loadNotifyMessage(int currentPage) {
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "announcement");//消息类型
        requestDTO.put("type", "NOTICE");
        requestDTO.put("pageNo", currentPage);
        requestDTO.put("pageSize", pageSize);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.6", "/message/center/record/query", params);
        mAPIClientBusiness.sendRequest(build);
    }

    /**
     * Builds the cursor query for announcements: sortType 2, ids between 0 and maxIds, at most
     * pageSize rows.
     */
    public void loadNotifyMessage(int currentPage, long maxIds) {
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "announcement");//消息类型
        requestDTO.put("type", "NOTICE");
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
        // Marks announcement messages as read from minId 0 upward; the result is reported with the
        // handler's modify status code.
        HashMap<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "announcement");//消息类型
        requestDTO.put("type", "NOTICE");
        requestDTO.put("minId", 0);
        requestDTO.put("isRead", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", requestDTO);
        IoTRequest build = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/modify", params);
        mAPIClientBusiness.sendRequest(build);
    }

    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
        // Created once on the first call and reused; no delete listener is attached.
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter();
        }
        return mRecycleViewAdapter;
    }

    @Override
    protected void onRequestSucessed(IoTRequest iotRequest, String result) {
        Map<String, Object> params = iotRequest.getParams();

        ILog.d(TAG, result);
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                NotifyMessageData data = parse2Model(result);
                if (params != null && params.get("requestDTO") != null) {
                    if (params.get("requestDTO") instanceof Map) {
                        Map requestBooBody = (Map) params.get("requestDTO");
                        if (requestBooBody.get("pageNo") != null) {
                            int pageNoUser = (int) requestBooBody.get("pageNo");
                            // First page when the cursor is still at Long.MAX_VALUE; an empty
                            // first page shows the empty state instead of a list.
                            if (pageNoUser == 1 && mNeedLoadPageMaxId == Long.MAX_VALUE) {
                                if (data == null || data.data == null || data.data.size() == 0) {
                                    sendCustomMessage(MessageNotifyFragmentHandler.customcode_paged_nodata, null);
                                } else {
                                    sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_firstpage, handleData(data));
                                }
                            } else {
                                // An empty later page still sends the load-more code, with null
                                // rows.
                                if (data != null && data.data != null && data.data.size() > 0) {
                                    sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_loadmore, handleData(data));
                                } else {
                                    sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_loadmore, null);
                                }
                            }
                            // Sent after the rows; e.g. a result of 8 rows is below 20, so the
                            // view stops asking for more.
                            if (data == null || data.data == null || data.data.size() < pageSize) {
                                //如果最新一页的数量就不够一页的数量了-->通知已经加载完成-上滑加载此处不能刷新数据--只能在加载成功时刷新数据
                                sendCustomMessage(MessageNotifyFragmentHandler.customcode_pagedatalist_complete_load, null);
                            }
                        }
                    }
                }
                break;
            case "/message/center/record/modify":
                sendRequestSucessedMessage(MessageNotifyFragmentHandler.apicode_modify_devicemessage_status, null);
                break;
        }
    }

    @Override
    protected void onRequestFailure(IoTRequest iotRequest, String errorString) {
        Map<String, Object> params = iotRequest.getParams();
        ILog.d(TAG, errorString);
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                if (params != null && params.get("requestDTO") != null) {
                    if (params.get("requestDTO") instanceof Map) {
                        Map requestBooBody = (Map) params.get("requestDTO");
                        if (requestBooBody.get("pageNo") != null) {
                            int pageNoUser = (int) requestBooBody.get("pageNo");
                            // Decided from the current cursor, as on the success path, so a
                            // failure right after reset reports the first-page error.
                            if (pageNoUser == 1 && mNeedLoadPageMaxId == Long.MAX_VALUE) {
                                sendRequestErrorMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_firstpage, errorString);
                            } else {
                                sendRequestErrorMessage(MessageNotifyFragmentHandler.apicode_request_notifymessage_loadmore, errorString);
                            }
                        }
                    }
                }
                break;
            case "/message/center/record/modify":
                sendRequestErrorMessage(MessageNotifyFragmentHandler.apicode_modify_devicemessage_status, null);
                break;
        }
    }

    /**
     * Returns null for null or empty text; otherwise the whole response maps onto
     * NotifyMessageData.
     */
    public NotifyMessageData parse2Model(String resultStr) {
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        return JSON.parseObject(resultStr, NotifyMessageData.class);
    }

    /**
     * Takes the whole response and returns an empty list if it or its data is null; mDateUtils is
     * created before that check.
     */
    private List<BaseMessageItemData> handleData(NotifyMessageData messageItemDataList) {
        List<BaseMessageItemData> retData = new ArrayList<>();
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }
        if (messageItemDataList == null || messageItemDataList.data == null) return retData;
        for (NotifyMessageItemData item : messageItemDataList.data) {
            // A missing creation time falls back to the previous row's date, so the row stays in
            // that day's group.
            if (TextUtils.isEmpty(item.gmtCreate)) {
                item.gmtCreate = mPreDate;
            }
            item.isNeedTopDivide = true;
            if(!mDateUtils.isTheSameDay(mPreDate, item.gmtCreate)) {
                DateItemData dateItemData = new DateItemData();
                dateItemData.date = mDateUtils.covertDate2TitleDate(item.gmtCreate);
                retData.add(dateItemData);
            }
            item.footerDate = mDateUtils.covertDate2fotterDate(item.gmtCreate);
            retData.add(item);
            // Keeps the smallest id as the next cursor; ids must be numeric, or parseLong throws.
            mNeedLoadPageMaxId = mNeedLoadPageMaxId > Long.parseLong(item.id) ? Long.parseLong(item.id): mNeedLoadPageMaxId;
            mPreDate = item.gmtCreate;//翻页数据时用到(前后连续)
        }
        return retData;
    }

}
