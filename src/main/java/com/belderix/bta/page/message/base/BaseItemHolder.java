/*
 * RecyclerView holder that calls initView once while it is constructed and binds each new item
 * through bindItemData. It keeps the last item it was given and a channel id.
 */
package com.belderix.bta.page.message.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.ILog;

public abstract class BaseItemHolder<T> extends RecyclerView.ViewHolder {

    private static final String TAG="BaseItemHolder";

    private T itemData;
    private int channelId;

    public BaseItemHolder(View itemView,int channelId) {
        super(itemView);
        // initView runs before channelId is set, so getChannelId returns 0 inside it.
        initView(itemView);
        this.channelId=channelId;
    }


    public void updateItemData(T t) {
        // The item is stored even when null, so getItemData then returns null and no binding
        // happens.
        this.itemData = t;
        if(t==null){
            ILog.e(TAG,"the data which will use for the itemview is null! check...");
            return;
        }
        // Any exception from bindItemData is logged and swallowed, leaving the view partly bound.
        try{
            bindItemData(t);
        }catch (Exception e){
            e.printStackTrace();
            ILog.e(TAG,"something is wrong when bind itemdata to the itemview");

        }

    }

    public T getItemData() {
        return itemData;
    }

    public int getChannelId() {
        return channelId;
    }

    protected abstract void initView(View itemView);


    /**
     * @param data 刷新ITEM 数据
     */
    protected abstract void bindItemData(T data);




}
