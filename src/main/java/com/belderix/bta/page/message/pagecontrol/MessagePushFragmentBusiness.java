/*
 * Loads the push-message list page by page, turns each page into rows with date headers, and
 * deletes single push records. Page data comes from MXIlopHelper.findPushMessage. The callback
 * reports the outcome with message codes from MessagePushFragmentHandler, and the view is driven
 * from there. The fields pageNum and mPreDate carry state from one page to the next, and reset
 * clears them on each refresh. The recycler adapter is created lazily and uses the listeners set
 * beforehand. After a delete succeeds, the row is removed from that same adapter.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.PushMessageData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;
import com.belderix.bta.page.message.viewholder.PushMessageItemHolder;
import com.belderix.bta.utils.MxBottomDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

/**
 * 推送信息的数据模块
 */
public class MessagePushFragmentBusiness extends BaseControlBusiness<IMessagePushFragmentOpe> {
    private static final String TAG = "MessagePushFragmentBusiness";
    /**
     * Page size is also the completion test: a page with fewer items than this marks the list as
     * fully loaded.
     */
    private static final int pageSize = 20;//每次请求的pageSize
    private static final int firstPageNum = 1;//第一次请求的pageNum

    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;

    private DateUtils mDateUtils;
    /**
     * Push time of the last row placed, in the seconds unit passed to isTheSameDayInSeconds. It
     * lets a page that continues the previous day skip a repeated header. It is zero after reset.
     */
    private long mPreDate;

    /**
     * Number of the page most recently requested. Refresh resets it to 1 and each load-more
     * increments it.
     */
    private int pageNum = 1;

    private MessagePageRecycleViewPullAdapter.OnItemClickListener itemClickListener;

    private PushMessageItemHolder.ItemDelListener itemPushDelListener;

    public MessagePushFragmentBusiness(IMessagePushFragmentOpe iViewOpe) {
        super(iViewOpe);
    }

    @Override
    protected AHandler initUIHandler(IMessagePushFragmentOpe iViewOpe) {
        return new MessagePushFragmentHandler(iViewOpe);
    }

    @Override
    protected void onRequestSucessed(IoTRequest request, String data) {

    }

    @Override
    protected void onRequestFailure(IoTRequest request, String errmsg) {

    }

    /**
     * 获取最新的推送消息
     *
     * @param isNeedLoaded 是否需要显示Loading
     */
    public void refreshRecentMessages(boolean isNeedLoaded) {
        // Reset runs before the prerefresh message and the request, so that page 1 and its date
        // headers start from a clean state.
        reset();
        sendCustomMessage(MessagePushFragmentHandler.customcode_pagedatalist_prerefresh, null);
        if (isNeedLoaded)
            sendRequestStartMessage();
        loadPushMessage(firstPageNum);
    }

    private void reset() {
        pageNum = firstPageNum;
        mPreDate = 0;
    }

    /**
     * 加载更多的推送消息
     */
    public void loadMoreMessage() {
        // The counter is advanced before the request is made. A load-more after page 1 therefore
        // asks for page 2.
        loadPushMessage(++pageNum);
    }

    /**
     * The parameter shadows the field. The callbacks compare this passed page number, not the
     * field, when deciding between first-page codes and load-more codes.
     */
    public void loadPushMessage(int pageNum) {
        MXIlopHelper.INSTANCE.findPushMessage(pageNum, pageSize, new ApiDataCallBack<List<PushMsgItem>>() {

            @Override
            public void onFail(int code, String errorMsg) {
                // A failed page 1 maps to the full load-error tip, and any later page maps to the
                // load-more error tip.
                if (pageNum == firstPageNum)
                    sendRequestErrorMessage(MessagePushFragmentHandler.apicode_request_pushmessage_firstpage, errorMsg);
                else
                    sendRequestErrorMessage(MessagePushFragmentHandler.apicode_request_pushmessage_loadmore, errorMsg);
            }

            @Override
            public void onSuccess(List<PushMsgItem> msgItemList) {
                if (pageNum == firstPageNum) {
                    // On page 1 this status message goes out first. Through the handler it hides
                    // loading and marks the page's messages as read, whether the page is empty or
                    // not.
                    sendRequestSucessedMessage(MessagePushFragmentHandler.apicode_modify_devicemessage_status, null);
                    // An empty first page is reported as "no data" and is never passed to
                    // refreshView.
                    if (msgItemList.size() == 0) {
                        sendCustomMessage(MessagePushFragmentHandler.customcode_paged_nodata, null);
                    } else {
                        List<BaseMessageItemData> messageItemDataList = handleData(msgItemList);
                        sendRequestSucessedMessage(MessagePushFragmentHandler.apicode_request_pushmessage_firstpage, messageItemDataList);
                    }
                } else {
                    if (msgItemList.size() > 0) {
                        List<BaseMessageItemData> messageItemDataList = handleData(msgItemList);
                        sendRequestSucessedMessage(MessagePushFragmentHandler.apicode_request_pushmessage_loadmore, messageItemDataList);
                    } else {
                        // An empty load-more still sends a success, with a null list, so the
                        // handler calls showMoreMessage(null) and loading is hidden.
                        sendRequestSucessedMessage(MessagePushFragmentHandler.apicode_request_pushmessage_loadmore, null);
                    }
                }
                // With pageSize 20, a reply of 13 items sends the complete-load message. A reply
                // of exactly 20 does not, so the next load-more may return 0 items and send it
                // then.
                if (msgItemList.size() < pageSize) {
                    sendCustomMessage(MessagePushFragmentHandler.customcode_pagedatalist_complete_load, null);
                }
            }
        });
    }

    public void modifyMessageRecord() {
    }

    public void setOnItemClickListener(MessagePageRecycleViewPullAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Sets the click listener and the delete listener. Both must be set before the first
     * getRecyclerViewAdapter call, because the adapter is built only once.
     */
    public void setOnItemClickListener(MessagePageRecycleViewPullAdapter.OnItemClickListener itemClickListener, PushMessageItemHolder.ItemDelListener itemPushDelListener) {
        this.itemClickListener = itemClickListener;
        this.itemPushDelListener = itemPushDelListener;
    }

    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
        // The adapter is built on the first call only. Listeners set after that do not reach the
        // existing adapter.
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter(itemPushDelListener);
            if(itemClickListener != null)
                mRecycleViewAdapter.setOnItemClickListener(itemClickListener);
        }
        return mRecycleViewAdapter;
    }


    public void showDelDialog(Activity activity, final PushMessageData bean, final int position) {
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.white);
        new MxBottomDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.del_hint))
                .addItem(activity.getResources().getString(R.string.ali_sdk_openaccount_text_delete), color, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String text, int index) {
                        // The delete request is sent before the dialog closes. The row is removed
                        // later, in the response handler.
                        delSelectedMessage(bean,position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    //处理实体类的数据，返回一个列表
    private List<BaseMessageItemData> handleData(List<PushMsgItem> msgItemList) {
        // Turns a page into rows and puts a DateItemData header before each item whose day differs
        // from the previous item. For example, times on days A, A, B give the rows header A, A, A,
        // header B, B.
        List<BaseMessageItemData> baseMessageItemData = new ArrayList<>();
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }

        // A null list yields an empty row list. mDateUtils is still created first.
        if (msgItemList == null) return baseMessageItemData;
        for (PushMsgItem msg : msgItemList) {
            // 为数据打上【日期标签】
            if (!mDateUtils.isTheSameDayInSeconds(mPreDate, msg.getPush_time())) {
                DateItemData dateItemData = new DateItemData();
                dateItemData.date = mDateUtils.covertDateTitleDate(msg.getPush_time());
                baseMessageItemData.add(dateItemData);
            }

            // 为数据打上【更新时间】
            PushMessageData pushMessageData = new PushMessageData();
            pushMessageData.title = msg.getTitle();
            pushMessageData.body = msg.getSummary();
            pushMessageData.record_id = msg.getRecord_id();
            pushMessageData.page_path = msg.getUrl();
            pushMessageData.footerDate = mDateUtils.covertDateFotterDate(msg.getPush_time());
            pushMessageData.push_time = msg.getPush_time();

            //数组中的最后一条不需要分割线
            int index = msgItemList.indexOf(msg);
            int size = msgItemList.size();
            if (index == size - 1) {
                pushMessageData.isNeedTopDivide = false;
            } else {
                pushMessageData.isNeedTopDivide = true;
            }
            baseMessageItemData.add(pushMessageData);
            // This is updated after every item and is not cleared between pages, so the first item
            // of the next page is compared against the last item of this one.
            mPreDate = msg.getPush_time();
        }
        return baseMessageItemData;
    }

    /**
     * Sends type 1 with a single-element record_ids list. The request runs on the io scheduler and
     * its result is handled on the Android main thread.
     */
    public void delSelectedMessage(PushMessageData bean, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);

        List<Object> list = new ArrayList<>();
        list.add(bean.record_id);

        params.put("record_ids", list);
        HttpHelper.INSTANCE.getService().deletePushRecord(params)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new BaseObserver<MXBaseBean<Object>>() {
                  @Override
                  public void onFinish(MXBaseBean<Object> resp) {
                      super.onFinish(resp);
                      if (resp.getCode() == 0) {//删除成功
                          // Nothing is removed if the adapter was never created.
                          if(mRecycleViewAdapter != null){
                              // Removal uses the position captured when the dialog was shown. It
                              // assumes the list has not changed since then.
                              mRecycleViewAdapter.getDataList().remove(position);
                              mRecycleViewAdapter.notifyItemRemoved(position);
                          }
                      } else {
                          // A failed delete is reported under the load-more error code, so the
                          // view shows the load-more error tip.
                          sendRequestErrorMessage(MessagePushFragmentHandler.apicode_request_pushmessage_loadmore, resp.getMessage());
                      }
                  }
              });
    }
}
