/*
 * Two-pane device category picker: a vertical list of root categories on the left and a two-column
 * grid of products on the right, both inflated from one layout. The constructors only inflate the
 * layout and look up child views. initAdapter must run before addLeftData, addRight or any click,
 * because it creates both adapters and installs the click listeners. A left click marks the
 * selected position, restyles the blank view under the left list and forwards the category to the
 * registered OnItemClick; a right click forwards the product. The blank view is shown when the
 * left list is shorter than its container.
 */
package com.belderix.bta.module.manual;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.module.manual.adapter.DeviceLeftAdapter;
import com.belderix.bta.module.manual.adapter.DeviceRightAdapter;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.manual.data.ManualRootData;
import com.belderix.bta.module.view.CategirtDeviceSpacesItemDecoration;
import com.belderix.bta.page.device.add.R;

import java.util.List;

public class DeviceCategoryView extends LinearLayout {
    private OnItemClick onItemClick;
    private RecyclerView mDeviceLeft;
    private TextView tvLabel;
    private RecyclerView mDeviceRight;
    private LinkStatusView statusView;
    private DeviceLeftAdapter leftAdapter;
    private DeviceRightAdapter rightBottomAdapter;
    private LinearLayout llContentItem;
    private View deviceAddLeftBottomBlankView;
    private View viewLine;
    private int contentHeight;
    private int recycleHeight;
    /**
     * Number of left categories from the last addLeftData call; changeBottomShow compares against
     * it to detect a click on the last entry.
     */
    private int dataListSize = 0;

    public DeviceCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.devieadd_view_category, this);
        llContentItem = findViewById(R.id.ll_content_item);
        deviceAddLeftBottomBlankView = findViewById(R.id.device_add_left_bottom_blank);
        viewLine = findViewById(R.id.view_line);
        statusView = findViewById(R.id.statusView);
        mDeviceLeft = findViewById(R.id.device_add_left);
        tvLabel = findViewById(R.id.tv_label);
        mDeviceRight = findViewById(R.id.device_add_right);
    }

    public void initAdapter() {
        leftAdapter = new DeviceLeftAdapter();
        mDeviceLeft.setLayoutManager(new LinearLayoutManager(mDeviceLeft.getContext()));
        mDeviceLeft.setAdapter(leftAdapter);

        rightBottomAdapter = new DeviceRightAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Item spacing of 8dp converted to pixels for the display density, for example 16 px at
        // density 2.0.
        CategirtDeviceSpacesItemDecoration line = new CategirtDeviceSpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        mDeviceRight.addItemDecoration(line);
        mDeviceRight.setLayoutManager(gridLayoutManager);
        mDeviceRight.setAdapter(rightBottomAdapter);
        initListener();
    }

    private void initListener() {
        leftAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Clicks whose item is not a ManualRootData are ignored: no selection change and
                // no callback.
                if (!(o instanceof ManualRootData)) {
                    return;
                }
                ManualRootData categoryClassify = (ManualRootData) o;
                leftAdapter.setOnItemPosition(position);
                changeBottomShow(position);
                // setOnItemClickListener must have stored a listener before any click, since
                // onItemClick is called directly.
                onItemClick.onLeftClick(categoryClassify, position);

            }
        });

        rightBottomAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (!(o instanceof ManualRightData)) {
                    return;
                }
                ManualRightData product = (ManualRightData) o;
                onItemClick.onRightClick(product, position);
            }
        });
    }

    /**
     * When the last category is selected, the blank view gets a drawable background; otherwise it
     * gets a flat colour. For example, with 5 categories only position 4 uses the drawable.
     */
    private void changeBottomShow(int position) {
        if (position == dataListSize - 1) {
            deviceAddLeftBottomBlankView.setBackground(getResources().getDrawable(R.drawable.deviceadd_shape_left_item_unselect_top));
        } else {
            deviceAddLeftBottomBlankView.setBackgroundColor(getResources().getColor(R.color.deviceadd_title_bg_F6F6F6));
        }
    }

    /**
     * Records the list size before passing the list to the adapter, then rechecks whether the
     * blank view is needed.
     */
    public void addLeftData(List<ManualRootData> manualRootData) {
        dataListSize = manualRootData.size();
        leftAdapter.addCategory(manualRootData);
        getAllHeight();
    }

    /**
     * 获取左侧数据高度
     */
    private void getAllHeight() {
        // Runs through runOnUiThread so the heights are read and the visibility is changed on the
        // UI thread. If the left list is at least as tall as the content container, the blank view
        // is set to GONE; otherwise it is shown below the list.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentHeight = llContentItem.getHeight();
                recycleHeight = mDeviceLeft.getHeight();
                if (recycleHeight >= contentHeight) {
                    deviceAddLeftBottomBlankView.setVisibility(GONE);
                } else {
                    deviceAddLeftBottomBlankView.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void addRight(String superCategory, List<ManualRightData> currData) {
        rightBottomAdapter.addProduct(currData);
    }

    public RecyclerView getmDeviceRight() {
        return mDeviceRight;
    }

    @Deprecated
    public Button getBtnRetry() {
        return null;
    }

    @Deprecated
    public LinearLayout getmLoadFail() {
        return null;
    }

    @Deprecated
    public TextView getTvLoadFail() {
        return null;
    }

    public LinkStatusView getStatusView() {
        return statusView;
    }

    /**
     * A null listener is logged and ignored, so any listener set earlier is kept.
     */
    public void setOnItemClickListener(OnItemClick listener) {
        if (listener == null) {
            ALog.e("DeviceCategoryView", "OnItemClick listener is empty");
        } else {
            onItemClick = listener;
        }
    }

    /**
     * Receives left category and right product selections, each with its adapter position.
     */
    public interface OnItemClick {
        void onLeftClick(ManualRootData item, int position);

        void onRightClick(ManualRightData item, int position);
    }
}
