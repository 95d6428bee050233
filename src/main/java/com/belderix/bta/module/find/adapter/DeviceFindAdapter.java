/*
 * Shows discovered device groups in a RecyclerView through BaseQuickAdapter, binding each row with
 * DeviceSearchViewHolder. A group of one device shows an execute button until bindSuccess is
 * called. After that the whole row becomes clickable and reports the stored iotId, categoryKey,
 * deviceName and pageUrl to the listener. A group of several devices opens BatchBindingActivity.
 * isSuccess and the stored binding details are shared by every row, so bindSuccess and bindFailed
 * rebind all rows with notifyDataSetChanged. Clicks go to the listener from setDeviceItemClick,
 * which is used without a null check and so must be set before any row is tapped.
 */
package com.belderix.bta.module.find.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.batch.BatchBindingActivity;
import com.belderix.bta.module.find.batch.DeviceFindGroup;
import com.belderix.bta.page.device.add.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceFindAdapter extends BaseQuickAdapter<DeviceFindGroup, DeviceSearchViewHolder> {

    private static final String TAG = "DeviceFindAdapter";

    private DeviceItemClickListener listener;

    /**
     * One flag for the whole adapter, not per row; every single-device row is drawn from the same
     * state.
     */
    private boolean isSuccess = false;
    private String iotId;
    private String deviceName;
    private String categoryKey;
    private String pageUrl;

    /**
     * Compared case-insensitively with "flag" to pick black rather than blue icons; null or any
     * other value gives blue.
     */
    private String flag;

    public DeviceFindAdapter(String flag) {
        super(R.layout.deviceadd_fragment_find_item);
        this.flag = flag;
    }

    public DeviceFindAdapter() {
        this(null);
    }

    @Override
    protected void convert(DeviceSearchViewHolder helper, DeviceFindGroup item) {
        //如果是单品我们就单独绑定数据，否则是批量的交给batch的item
        if (item.getDataList().size() == 1) {
            // bindData first sets the button's visibility and icon; the click wiring below then
            // decides which view takes taps.
            helper.bindData(item.first(), isSuccess, flag);
            if (!isSuccess) {//连接未成功，只能点击执行按钮
                helper.mExceute.setClickable(true);
                helper.itemView.setClickable(false);
                helper.mExceute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button right away means a second tap while the spinner
                        // runs does nothing until the row is rebound.
                        isSuccess = false;
                        helper.mExceute.setClickable(false);
                        if ("flag".equalsIgnoreCase(flag)) {
                            helper.mExceute.setImageResource(R.drawable.device_add_execute_loading_black);
                        } else {
                            helper.mExceute.setImageResource(R.drawable.device_add_execute_loading_blue);
                        }
                        // Kept in a field so the success branch can tell whether a spinner was
                        // ever started.
                        DeviceFindAdapter.this.animation = AnimationUtils.loadAnimation(v.getContext(),
                                                                                        R.anim.deviceadd_add_rotate);
                        DeviceFindAdapter.this.animation.reset();
                        helper.mExceute.clearAnimation();
                        helper.mExceute.startAnimation(DeviceFindAdapter.this.animation);
                        listener.onDeviceItemClick(item.first());
                    }
                });
                // A recycled row or a rebind after bindFailed may still be spinning, so the
                // rotation is stopped here even though the listener was just attached.
                helper.mExceute.clearAnimation();
            } else {//连接成功了，需调整点击
                // clearAnimation only runs once some row has loaded the spinner animation.
                if (animation != null) {
                    helper.mExceute.clearAnimation();
                }
                helper.mExceute.setClickable(false);
                helper.itemView.setClickable(true);
                if ("flag".equalsIgnoreCase(flag)) {
                    helper.mExceute.setImageResource(R.drawable.device_add_execute_black);
                } else {
                    helper.mExceute.setImageResource(R.drawable.device_add_execute_blue);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scanned device gets the iotId from bindSuccess before it is written
                        // back and reported.
                        item.first().setIotId(iotId);//扫描出来的最后需要设置iotId
                        // Puts the group back at the row's current adapter position, which can
                        // differ from the position used when it was bound.
                        getData().set(helper.getAdapterPosition(), item);
                        listener.onDeviceItemClick(iotId, categoryKey, deviceName, pageUrl, item.first());
                    }
                });
            }
        } else {
            helper.bindBatch(item);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the row's context to be an Activity.
                    BatchBindingActivity.start((Activity) v.getContext(), item, 4386);
                }
            });
        }

    }

    /**
     * Appends groups; a null list is ignored.
     */
    public void addDeviceGroups(List<DeviceFindGroup> groupslist) {
        if (groupslist != null) {
            getData().addAll(groupslist);
            // Start index is the old size; with 3 items and 2 added, size becomes 5 and the range
            // is 5-2=3, count 2.
            notifyItemRangeInserted(getData().size() - groupslist.size(), groupslist.size());
        }
    }

    /**
     * Wraps each found device in a group of its own, so each shows as a single-device row; null or
     * empty input is ignored.
     */
    public void addDeviceFind(List<DeviceFindData> findlist) {
        if (findlist != null && findlist.size() > 0) {
            ArrayList<DeviceFindGroup> groupslist = new ArrayList<>();
            for (int i = 0; i < findlist.size(); i++) {
                groupslist.add(new DeviceFindGroup(findlist.get(i)));
            }
            getData().addAll(groupslist);
            notifyItemRangeInserted(getData().size() - groupslist.size(), groupslist.size());
        }
    }

    public void clear() {
        getData().clear();
        notifyDataSetChanged();
    }

    public void setDeviceItemClick(DeviceItemClickListener listener) {
        this.listener = listener;

    }

    /**
     * The stored values apply to every single-device row's click, not to one chosen row.
     */
    public void bindSuccess(String iotId, String deviceName, String categoryKey, String pageUrl) {
        ALog.d(TAG, "bindSuccess");
        isSuccess = true;
        this.iotId = iotId;
        this.deviceName = deviceName;
        this.categoryKey = categoryKey;
        this.pageUrl = pageUrl;
        this.notifyDataSetChanged();
    }

    /**
     * Rows go back to the execute-button state; the last stored iotId and other details are kept.
     */
    public void bindFailed() {
        isSuccess = false;
        this.notifyDataSetChanged();
    }

    public interface DeviceItemClickListener {
        /**
         * Called from a row tap after bindSuccess, with the stored binding details.
         */
        void onDeviceItemClick(String iotId, String categoryKey, String deviceName, String pageUrl, DeviceFindData deviceFindData);

        /**
         * Called when the execute button starts binding for this device.
         */
        void onDeviceItemClick(DeviceFindData deviceFindData);

    }

    private Animation animation;
}
