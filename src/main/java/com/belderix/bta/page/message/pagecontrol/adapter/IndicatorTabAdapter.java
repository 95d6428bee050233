package com.belderix.bta.page.message.pagecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.message.R;
import com.belderix.bta.page.message.base.viewcomponent.PageIndicator;
import com.belderix.bta.page.message.data.IndicatorTabData;
import com.belderix.bta.page.message.data.MessageCountData;
import com.belderix.bta.page.message.viewholder.IndicatorTabViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tab row for PageIndicator from a list of IndicatorTabData and keeps each tab's
 * selection flag and message count in place.
 */
public class IndicatorTabAdapter extends PageIndicator.TabAdapter {

    private int mCurrentPosition = 0;

    /**
     * updateTabState matches these against IndicatorTabData.tabID, which initData reads from the
     * message_page_tabtype resource array, so the two must agree or counts never reach a tab.
     */
    public static final int tabid_devicemsg = 1;
    public static final int tabid_sharemsg  = 2;
    public static final int tabid_notifymsg = 3;
    public static final int tabid_pushmsg   = 4;

    List<IndicatorTabData> tabDataList;

    public IndicatorTabAdapter(){
        initData();
    }

    public IndicatorTabAdapter(int type,List<IndicatorTabData> data_list){
        if(tabDataList ==null){
            tabDataList = new ArrayList<>();
        }else{
            tabDataList.clear();
        }
        // Only references are copied, so the caller's IndicatorTabData objects are the ones later
        // updated in place. A null data_list throws here.
        tabDataList.addAll(data_list);
    }

    /**
     * Both resource arrays need at least four entries, because indexes 0 to 3 are read.
     */
    private void initData() {
        String[] tabtitlelist = AApplication.getInstance().getResources().
                getStringArray(R.array.message_page_tabtitle);
        int[] tabtypelist = AApplication.getInstance().getResources().
                getIntArray(R.array.message_page_tabtype);

        int[] tabURLUnSelectList ={R.mipmap.icon_masge_device_unce,R.mipmap.icon_masge_shae_unce,
                R.mipmap.icon_masge_shop_unce,R.mipmap.icon_masge_shop_unce};

        int[] tabURLUnSelectRedaList ={R.mipmap.icon_masge_device_unce,R.mipmap.icon_masge_shae_unce,
                R.mipmap.icon_masge_shop_unce,R.mipmap.icon_masge_shop_unce};

        int[] tabURLSelectList ={R.mipmap.icon_masge_device_ce,R.mipmap.icon_masge_shae_ce,
                R.mipmap.icon_masge_shop_ce,R.mipmap.icon_masge_shop_ce};

        int[] tabURLSelectRedaList ={R.mipmap.icon_masge_device_ce1,R.mipmap.icon_masge_shae_ce,
                R.mipmap.icon_masge_shop_ce,R.mipmap.icon_masge_shop_ce};

        tabDataList = new ArrayList<>();

        for(int i=0;i<4;i++){
            // Index 2 is dropped, leaving three tabs, so source index 3 ends up at list position
            // 2.
            if(i==2) continue;
            IndicatorTabData dataitem = new IndicatorTabData();
            // This compares the source index, not the list position. It only works because
            // mCurrentPosition is still 0 when the no-arg constructor runs this.
            dataitem.isSelected = (i==mCurrentPosition);
            dataitem.tabMessageNum = 0;
            dataitem.imageSelectId = tabURLSelectList[i];
            dataitem.imageSelectRedId = tabURLSelectRedaList[i];
            dataitem.imageUnSelectId = tabURLUnSelectList[i];
            dataitem.imageUnSelectRedId = tabURLUnSelectRedaList[i];
            dataitem.tabTitle = tabtitlelist[i];
            dataitem.tabID =tabtypelist[i];
            tabDataList.add(dataitem);
        }

    }

    @Override
    public PageIndicator.BaseTabViewHolder onCreatTabViewHolder(Context context, ViewGroup viewGroup, int position, int postype) {
        View view  = LayoutInflater.from(context).
                inflate(R.layout.ilop_message_indicator_tabview,viewGroup,false);

        IndicatorTabViewHolder holder = new IndicatorTabViewHolder(view);
        holder.setType(postype);
        return holder;
    }

    @Override
    public void onBindTabViewHolder(PageIndicator.BaseTabViewHolder baseTabViewHolder, int i) {
        // The null check covers only null elements; an index outside the list still throws.
        if( tabDataList ==null || tabDataList.get(i) ==null){
            baseTabViewHolder.setTabData(null);
        }else {
            baseTabViewHolder.setTabData(tabDataList.get(i));
        }
    }

    // 4: only one tab, 1: first tab, 3: last tab, 2: middle tab
    @Override
    public int getTabType(int i) {
        // With the three tabs from initData, positions 0, 1 and 2 give types 1, 2 and 3.
        if(  tabDataList.size() ==1){
            return 4;
        }else {
            if(i ==0 ){
                return 1;
            }else if( i == (tabDataList.size()-1)){
                return 3;
            }else {
                return 2;
            }
        }
    }

    @Override
    public int getTabCount() {
        return (tabDataList ==null)?0:tabDataList.size();
    }

    //刷新Tab对应Item的消息个数
    public void refreshTabItems(int clickTabPos){
        // clickTabPos is a list position, not a tab ID; an out-of-range value throws.
        IndicatorTabData data = tabDataList.get(clickTabPos);
        data.tabMessageNum = 0;
        notifyDataSetStateRefresh();
    }

    /**
     * 当前选择的Tab对应的index PageView的index对应
     * @param currentItem
     */
    public void setCurrentSelectedTabPos(int currentItem) {
        // This is a list position. Every tab is rewritten, so at most one ends up selected, and
        // none if currentItem is out of range.
        mCurrentPosition = currentItem;

        if( tabDataList!=null && tabDataList.size()>0 ){
            for(int i=0;i<tabDataList.size();i++){
                IndicatorTabData dataitem = tabDataList.get(i);
                dataitem.isSelected = i==mCurrentPosition;
            }
        }

        notifyDataSetStateRefresh();
    }



    /**
     * 刷新对应消息的的Item的
     * @param data
     */
    public void updateTabState(MessageCountData data) {
        // device acts as a switch. A value of 0 or more updates only the device tab, and only when
        // isDevice() holds. A value of -1 updates only the share, notify and push tabs. Anything
        // below -1 changes nothing. Tabs with other IDs are left alone.
        if( tabDataList!=null &&  tabDataList.size() >0 ){
            for(IndicatorTabData dataitem :tabDataList){
                switch (dataitem.tabID){
                    case tabid_devicemsg://设备的
                        if(data.isDevice()){
                            if(data.device>-1){
                                dataitem.tabMessageNum = data.device;
                            }
                        }
                        break;
                    case tabid_sharemsg:
                        if( data.device==-1 ){
                            dataitem.tabMessageNum = data.share;
                        }
                        break;
                    case tabid_notifymsg:
                        if( data.device==-1 ){
                            dataitem.tabMessageNum = data.announcement;
                        }
                        break;
                    case tabid_pushmsg:
                        if(data.device==-1){
                            dataitem.tabMessageNum = data.push;
                        }
                        break;
                    default:
                }
            }
            notifyDataSetStateRefresh();
        }
    }

    public void updateTabState(int tabID) {
        // Every tab carrying tabID is reset; an unknown ID changes nothing but still triggers a
        // refresh.
        if( tabDataList!=null &&  tabDataList.size() >0 ){
            for(IndicatorTabData dataitem :tabDataList){
                if(tabID ==dataitem.tabID){
                    dataitem.tabMessageNum = 0;
                }
            }
            notifyDataSetStateRefresh();
        }
    }
}
