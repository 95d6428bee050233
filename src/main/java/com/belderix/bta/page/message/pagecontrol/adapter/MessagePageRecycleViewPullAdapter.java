package com.belderix.bta.page.message.pagecontrol.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.BaseItemHolder;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.page.message.data.PushMessageData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.viewholder.DateItemHolder;
import com.belderix.bta.page.message.viewholder.DeviceMessageItemHolder;
import com.belderix.bta.page.message.viewholder.NotifyMessageItemHolder;
import com.belderix.bta.page.message.viewholder.PushMessageItemHolder;
import com.belderix.bta.page.message.viewholder.ShareMessageItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息Item的Adapter
 */
public class MessagePageRecycleViewPullAdapter extends RecyclerView.Adapter{

    public static final String TAG = "MessagePageRecycleViewPullAdapter";

    /**
     * getDataList hands out this same list, so changes made through it are not shown until a
     * notify call.
     */
    private List<BaseMessageItemData> dataList = new ArrayList<>();

    public MessagePageRecycleViewPullAdapter(){}

    /**
     * Each constructor sets just one field. This one leaves both delete listeners null, and the
     * listener constructors leave channelId at 0, which is then passed to every holder.
     */
    public MessagePageRecycleViewPullAdapter(int current_tab_id){
        channelId =current_tab_id;
    }

    private int channelId;
    /*---------------------------------删除消息相关-----start-----------------------------*/
    private DeviceMessageItemHolder.ItemDelListener itemDeviceDelListener;
    private PushMessageItemHolder.ItemDelListener itemPushDelListener;
    private boolean select ;
    public MessagePageRecycleViewPullAdapter(DeviceMessageItemHolder.ItemDelListener listener){
        itemDeviceDelListener = listener;
    }
    public MessagePageRecycleViewPullAdapter(PushMessageItemHolder.ItemDelListener listener){
        itemPushDelListener = listener;
    }
    /**
     * The flag is kept so that items added later are marked too, but setDataList and addDataList
     * apply it only to PushMessageData.
     */
    public void setShowSelect(boolean select){
        this.select = select;
        for(BaseMessageItemData data :dataList){
            if( data instanceof PushMessageData){
                ((PushMessageData) data).select = select;
            }else if(data instanceof DeviceMessageItemData){
                ((DeviceMessageItemData) data).select = select;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Works as a toggle. If any push or device item is selected, all are cleared; otherwise all
     * are selected. For example, three items with one selected become none selected, and three
     * with none selected become all three.
     */
    public void setShowAll(){
        boolean showOrHide = false;
        for(BaseMessageItemData data :dataList){
            if( data instanceof PushMessageData){
                if(((PushMessageData) data).selected){
                    showOrHide = true;
                    break;
                    //若有选中的数据跳出循环
                }
            }else if(data instanceof DeviceMessageItemData){
                if(((DeviceMessageItemData) data).selected){
                    showOrHide = true;
                    break;
                }
            }
        }

        for(BaseMessageItemData data :dataList){
            if( data instanceof PushMessageData){
                ((PushMessageData) data).selected = !showOrHide ? true : false;
            }else if(data instanceof DeviceMessageItemData){
                ((DeviceMessageItemData) data).selected = !showOrHide ? true : false;
            }
        }
        notifyDataSetChanged();
    }
    /*---------------------------------删除消息相关-----end-----------------------------*/

    //每个Item的点击事件
    private OnItemClickListener itemClickListener;
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }
    //设置Item的点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int postype) {
        return createItemHolder(viewGroup,postype);
    }

    public void setDataList(List<BaseMessageItemData> dataList){
        if(this.dataList ==null)this.dataList = new ArrayList<>();

        this.dataList.clear();
        // Passing null just empties the list. Incoming push items are marked only while select is
        // on; otherwise their flag is kept as given, whereas addDataList always overwrites it.
        if( dataList!=null ){
            if(select){
                for(BaseMessageItemData data :dataList){
                    if(data instanceof PushMessageData){
                        ((PushMessageData) data).select =select;
                    }
                }
            }
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void addDataList(List<BaseMessageItemData> dataList){
        // A null list is logged and ignored, with no refresh.
        if(dataList ==null){
            ILog.e(TAG,"the datalist which will be add is null");
            return;
        }

        if(this.dataList ==null)this.dataList = new ArrayList<>();

        for(BaseMessageItemData data :dataList){
            if(data instanceof PushMessageData){
                ((PushMessageData) data).select =select;
            }
        }

        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if(viewHolder ==null || dataList ==null ){
        }else {
            // Every holder from createItemHolder extends BaseItemHolder, so this cast holds for
            // the types listed there.
            BaseItemHolder baseItemHolder = (BaseItemHolder) viewHolder;
            baseItemHolder.updateItemData(dataList.get(pos));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if( dataList !=null && dataList.size()>0 ){
            // An out-of-range position or a null item falls back to ITEM_DEFAULT, which
            // createItemHolder draws as a notify item on the common layout.
            if(position>dataList.size()-1){
                return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
            }
            BaseMessageItemData dataitem = dataList.get(position);
            if(dataitem ==null){
                return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
            }else {
                //实现这个方法，因为在Item有多种布局的时候，需要有一个类型的位置来传递循环使用的 viewType,就是上面的 viewType
                return dataitem.getItemDataType().typeValue;
            }
        }
        return BaseMessageItemData.ItemDataType.ITEM_DEFAULT.typeValue;
    }

    @Override
    public int getItemCount() {
        return (dataList == null)?0:dataList.size();
    }

    private BaseItemHolder createItemHolder(ViewGroup viewGroup, int postype) {
        BaseMessageItemData.ItemDataType type = BaseMessageItemData.ItemDataType.
                getValueType(postype);
        BaseItemHolder itemHolder = null;
        switch (type){
            case ITEM_SHARE_MESSAGE:
                View shareview  = LayoutInflater.from(AApplication.getInstance().
                        getBaseContext()).inflate(R.layout.ilop_message_itemview_share,viewGroup,false);
                itemHolder = new ShareMessageItemHolder(shareview,channelId);
                break;
            case ITEM_DEVICE_MESSAGE:
                View deviceview  = LayoutInflater.from(AApplication.getInstance().
                        getBaseContext()).inflate(R.layout.ilop_message_itemview_common,viewGroup,false);
                // itemDeviceDelListener is null unless the DeviceMessageItemHolder listener
                // constructor was used.
                itemHolder =new DeviceMessageItemHolder(deviceview,channelId,itemDeviceDelListener);
                //设备告警消息的布局
                break;
            case ITEM_PUSH_MESSAGE:
                View pushview  = LayoutInflater.from(AApplication.getInstance().
                        getBaseContext()).inflate(R.layout.ilop_message_itemview_common,viewGroup,false);
                final PushMessageItemHolder pushItemHolder =new PushMessageItemHolder(pushview,channelId,itemPushDelListener);
                itemHolder = pushItemHolder;
                // Only push holders get the click listener, and only if it was set before the
                // holder was created; holders built earlier stay without it.
                if(itemClickListener != null){
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when clicked, so it matches the current layout
                            // rather than the one at creation.
                            itemClickListener.onItemClick(pushItemHolder.getLayoutPosition());
                        }
                    });
                }
                break;
            case ITEM_NOTIFY_MESSAGE:
                View notifyview  = LayoutInflater.from(AApplication.getInstance().
                        getBaseContext()).inflate(R.layout.ilop_message_itemview_common,viewGroup,false);
                itemHolder =new NotifyMessageItemHolder(notifyview,channelId);
                break;
            case ITEM_DATEITEM:
                View dateview  = LayoutInflater.from(AApplication.getInstance().
                        getBaseContext()).inflate(R.layout.ilop_message_itemview_date,viewGroup,false);
                itemHolder =new DateItemHolder(dateview,channelId);
                break;
            case ITEM_DEFAULT:
                View defaultview  = LayoutInflater.from(AApplication.getInstance().
                        getBaseContext()).inflate(R.layout.ilop_message_itemview_common,viewGroup,false);
                itemHolder =new NotifyMessageItemHolder(defaultview,channelId);
                break;

        }
        return itemHolder;
    }

    public void replyShareMessage() {
    }

    /**
     * 返回当前的消息列表的状态及拒绝原因发给分享消息的Item
     * @param shareMessageRecordetails
     */
    public void notifyShareMsgReply(ShareMessageItemData shareMessageRecordetails){
        // Items are matched by recordId with TextUtils.equals, so two null IDs count as equal.
        // Only the first match gets the new status and description.
        if(shareMessageRecordetails==null)return;

        List<BaseMessageItemData> dataList = getDataList();
        for(BaseMessageItemData data :dataList){
            if(!( data instanceof ShareMessageItemData))continue;
            ShareMessageItemData shareItem = (ShareMessageItemData)data;
            if( TextUtils.equals(shareItem.recordId,shareMessageRecordetails.recordId)){
                shareItem.status = shareMessageRecordetails.status;
                shareItem.description = shareMessageRecordetails.description;
                break;
            }
        }
        // The list is refreshed even when no record matched.
        notifyDataSetChanged();
    }

    public List<BaseMessageItemData> getDataList() {
        return dataList;
    }
}
