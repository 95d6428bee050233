/*
 * A screen for creating a new control group or editing an existing one; edit mode is chosen when a
 * non-empty groupId extra is present. The activity only renders and routes user actions. A
 * GroupCreatePresenter built in onCreate owns the device list and the group name, and it calls
 * back through the View methods when data changes or an operation finishes. The list shows a
 * header for renaming, sectioned device rows with add/remove buttons and drag reordering, and in
 * edit mode a delete footer. Results are broadcast to other screens as UpdateGroupMessage events
 * over EventBus.
 */
package com.belderix.bta.page.device.group;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.DraggableController;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.group.data.GroupDeviceItem;
import com.belderix.bta.page.device.group.data.UpdateGroupMessage;
import com.belderix.bta.page.device.utils.DeviceCommonUtil;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupCreateActivity extends BaseActivity implements GroupCreateContract.View {

    private static final String TAG = "GroupCreateActivity";
    MxUINavigationBar navBar;
    RefreshRecycleViewLayout refreshLayout;
    RecyclerView recyclerView;
    DeviceAdapter deviceAdapter;
    GroupCreateContract.Presenter presenter;
    private TextView groupNameTv;
    String homeId;
    String groupId;
    /**
     * Stays true unless the intent carries a non-empty groupId; it decides the footer, the
     * back-button prompt and how saveSuccess exits.
     */
    boolean isCreate = true;
    /**
     * Set only when a name update succeeds. Together with DeviceAdapter.isChenge() it decides
     * whether back in edit mode asks before leaving.
     */
    boolean isChenge = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.home_group_add);
        String name = getIntent().getStringExtra("groupName");
        String pname = getIntent().getStringExtra("pname");//产品名称
        if (!TextUtils.isEmpty(name)) {
            title = name;
        }
        groupId = getIntent().getStringExtra("groupId");
        if (!TextUtils.isEmpty(groupId)) {
            isCreate = false;
        }
        homeId = getIntent().getStringExtra("homeId");
        String productKey = getIntent().getStringExtra("pk");
        // In create mode the default name is the device_group_suffix format applied to the product
        // name. For example, a format such as "%s Group" with pname "Lamp" yields "Lamp Group". In
        // edit mode the existing groupName extra is used.
        String def = isCreate?String.format(AApplication.getInstance().getResources().getString(R.string.device_group_suffix), pname):name;
        // The presenter must exist before initView runs, because initView reads
        // presenter.getData() and presenter.getGroupName() to build the adapter and the header.
        presenter = new GroupCreatePresenter(this, homeId, groupId, def, productKey);
        setContentView(R.layout.device_group_create);
        initAppBar();
        setAppBarColorWhite();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.theme_main_color);
        recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setLayoutParams(layoutParams);
        // 下拉刷新不需要
        refreshLayout.setEnabled(false);

        navBar = findViewById(R.id.nav);
        navBar.setTitle(title);
        initView();
    }

    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed the presenter's own list; later refreshes pass it again through
        // setNewData in updateDevices.
        deviceAdapter = new DeviceAdapter(R.layout.device_group_create_device_item, R.layout.device_group_create_section, presenter.getData());
        refreshLayout.setAdapter(deviceAdapter);
        // Inflating against a throwaway LinearLayout with attach=false lets the header's layout
        // params resolve without attaching it to that parent.
        View header = LayoutInflater.from(this).inflate(R.layout.device_group_create_header, new LinearLayout(this), false);
        groupNameTv = header.findViewById(R.id.group_name);
        groupNameTv.setText(presenter.getGroupName());
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });
        deviceAdapter.addHeaderView(header);
        if (!isCreate) {
            // 编辑模式显示footer
            View footer = LayoutInflater.from(this).inflate(R.layout.device_group_create_footer, new LinearLayout(this), false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog();
                }
            });
            deviceAdapter.addFooterView(footer);
        }
        // 暂不支持加载更多
        refreshLayout.setEnableLoadMore(false);

        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // add_del clicks are registered only in convert, never in convertHead, so this
                // position always refers to a device row whose t is non-null. The tap toggles
                // membership based on its current isAdded state.
                GroupDeviceItem item = (GroupDeviceItem) deviceAdapter.getData().get(position);
                if (item.t.isAdded) {
                    presenter.removeAddedDevice(item.t.iotId);
                } else {
                    presenter.addDevice(item.t.iotId);
                }
            }
        });

        DraggableController draggableController = deviceAdapter.getDraggableController();
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(draggableController) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 当只有一个控制设备的时候，设备不可移动
                GroupDeviceItem item = deviceAdapter.getItem(viewHolder.getAdapterPosition() - deviceAdapter.getHeaderLayoutCount());
                if (item == null || item.t == null || !item.t.isAdded ) {
                    return makeMovementFlags(0, 0);
                }

                // Dragging up or down is allowed only when more than one device is added, and
                // swiping is always off. For example, with a count of 1 the flags are 0 and
                // nothing can move.
                int count = presenter.getAddDeviceCount();
                if (count > 1) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
                return makeMovementFlags(0, 0);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The controller needs the helper to start drags from the drag_flag toggle view that the
        // adapter sets up.
        draggableController.enableDragItem(itemTouchHelper);

        String saveStr = getString(R.string.home_save);
        navBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(saveStr, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // An empty name shows a toast. Names up to 60 characters are saved, which matches
                // the 60-character limit in the rename dialog.
                if (TextUtils.isEmpty(presenter.getGroupName())) {
                    LinkToast.makeText(GroupCreateActivity.this, getString(R.string.home_input_is_empty)).show();
                } else if (presenter.getGroupName().length() <= 60) {
                    presenter.save();
                }
            }
        }));

        navBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Create mode always asks before leaving. Edit mode asks only if the name was
                // updated or a drag reorder finished; otherwise it finishes directly.
                if (isCreate) {
                    showExitDialog();
                } else {
                    if(isChenge || deviceAdapter.isChenge()){
                        showExitDialog();
                    }else {
                        finish();
                    }
                }
            }
        });

    }

    @Override
    public void updateDevices() {
        // The drag handle is shown on added rows only when at least two devices are added,
        // matching the rule in getMovementFlags.
        int deviceCount = presenter.getAddDeviceCount();
        if(deviceCount > 1 ){
            deviceAdapter.setHasShowMoreButton(true);
        }else {
            deviceAdapter.setHasShowMoreButton(false);
        }
        deviceAdapter.setNewData(presenter.getData());
        // 暂不支持加载更多，因此此处直接关闭
        refreshLayout.loadMoreComplete();
    }

    @Override
    public void showEditNameDialog() {
        String save = getString(R.string.home_save);
        String cancel = getString(R.string.home_cancel);
        MxAlertDialog dialog = new MxAlertDialog.Builder(this)
                .setType(1)
                .setTitle(getString(R.string.home_group_name))
                .setInputMaxLength(60)
                .setInput(presenter.getGroupName())
                .setPositiveButton(save, new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        // An empty input keeps the old name and shows a toast. In create mode the
                        // header updates at once, while in edit mode it is refreshed in
                        // updateGroupNameSuccess.
                        if (!TextUtils.isEmpty(dialog.getInputText())) {
                            presenter.setGroupName(dialog.getInputText());
                            if (isCreate) {
                                groupNameTv.setText(presenter.getGroupName());
                            }
                        } else {
                            LinkToast.makeText(GroupCreateActivity.this, getString(R.string.home_input_is_empty)).show();
                        }
                    }
                })
                .setNegativeButton(cancel, new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void saveSuccess() {
        // Create mode posts a "create" event and routes back to the home screen. Edit mode posts
        // "updataDeviceList" so group screens reload membership, then closes.
        if (isCreate) {
            // 创建模式返回到我的家
            UpdateGroupMessage message = new UpdateGroupMessage();
            message.type = "create";
            EventBus.getDefault().post(message);
            GuideUtil.routerToHomeFinnally(this);
            finish();
        } else {
            sendUpdataGroupMessageDeviceList();
            finish();
        }
    }

    @Override
    public void updateGroupNameSuccess() {
        isChenge = true;
        groupNameTv.setText(presenter.getGroupName());
        sendUpdateGroupMessage();
    }

    private void sendUpdateGroupMessage() {
        UpdateGroupMessage message = new UpdateGroupMessage();
        // The type strings "create", "updata", "updataDeviceList" and "delgroup" are the values
        // subscribers compare against, so their spelling must not change.
        message.type = "updata";
        message.groupId = groupId;
        message.name = presenter.getGroupName();
        EventBus.getDefault().post(message);
    }

    private void sendUpdataGroupMessageDeviceList(){
        UpdateGroupMessage message = new UpdateGroupMessage();
        message.type = "updataDeviceList";
        EventBus.getDefault().post(message);
    }

    @Override
    public void deleteSuccess() {
        UpdateGroupMessage message = new UpdateGroupMessage();
        message.type = "delgroup";
        message.groupId = groupId;
        EventBus.getDefault().post(message);
        finish();
    }

    @Override
    public void showError() {
        refreshLayout.showErrorView();
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        disProgress();
    }

    @Override
    public void showToast(String message) {
        LinkToast.makeText(this, message).show();
    }

    void showDeleteConfirmDialog() {
        MxBottomDialog dialog = new MxBottomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.device_room_confirm_delete))
                .setPositiveButton(getString(R.string.home_delete), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                        // The confirmation dialog is dismissed before deleting; the activity
                        // closes only when the presenter calls deleteSuccess.
                        presenter.delete();
                    }
                })
                .setPositiveButtonColor(getResources().getColor(R.color.theme_main_color))
                .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                .create();

        dialog.show();
    }

    void showExitDialog() {
        String cancel = getString(R.string.component_cancel);
        int negativeCl = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color);
        MxBottomDialog dialog = new MxBottomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.scene_create_scene_back_title_tips))
                .addItem(getResources().getString(R.string.scene_create_scene_back_save_back),
                        ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color),
                        new MxBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(MxBottomDialog dialog, String title, int position) {
                                // Saving here does not finish the activity itself; it closes only
                                // if the save succeeds and saveSuccess runs.
                                presenter.save();
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.scene_create_scene_back_back), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButtonColor(negativeCl)
                .setNegativeButton(cancel, new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(negativeCl)
                .create();

        dialog.show();
    }

    /**
     * A sectioned adapter: items whose t is null are section headings drawn by convertHead, and
     * the other items carry device fields in t. It also owns the drag controller that reorders
     * rows.
     */
    static class DeviceAdapter extends BaseSectionQuickAdapter<GroupDeviceItem, BaseViewHolder> {
        DraggableController draggableController;
        /**
         * When false, added rows hide their drag handle; it is toggled from updateDevices based on
         * the added-device count.
         */
        boolean hasShowMoreButton = true;
        /**
         * Becomes true after any drag ends and is never reset, so the back-button check sees every
         * reorder made on this screen.
         */
        boolean isChenge = false;

        public DeviceAdapter(int layoutResId, int sectionHeadResId, List<GroupDeviceItem> data) {
            super(layoutResId, sectionHeadResId, data);
            // 暂不支持加载更多
            setEnableLoadMore(false);
            draggableController = new DraggableController(this) {
                @Override
                public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    // The target's data index is its adapter position minus the header count.
                    // Because && binds tighter than ||, the move goes ahead if the target is an
                    // added device, or if the item reports isEnableDrag().
                    GroupDeviceItem item = DeviceAdapter.this.getItem(target.getAdapterPosition() - DeviceAdapter.this.getHeaderLayoutCount());
                    if(item == null) {
                        return;
                    }
                    // 已包含设备，或者支持排序但还没包含的设备都可拖动
                    if (item.t != null && item.t.isAdded || item.isEnableDrag()) {
                        super.onItemDragMoving(source, target);
                    }
                }

                @Override
                public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
                    super.onItemDragStart(viewHolder);
                    if(viewHolder instanceof BaseViewHolder){
                        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
                        // While dragging, the row gets a highlight background and its divider is
                        // hidden; onItemDragEnd restores the white background.
                        baseViewHolder.setBackgroundRes(R.id.ll_context,R.drawable.icon_swip_back);
                        baseViewHolder.setVisible(R.id.divider,false);
                    }
                }

                @Override
                public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
                    super.onItemDragEnd(viewHolder);
                    if(viewHolder instanceof  BaseViewHolder){
                        ((BaseViewHolder) viewHolder).setBackgroundColor(R.id.ll_context, Color.WHITE);
                    }
                    // A full rebind after a drop recomputes every row's divider, since a row's
                    // divider depends on its neighbour, which the move may have changed.
                    DeviceAdapter.this.notifyDataSetChanged();
                    isChenge = true;
                }
            };
            // Drags start only from the drag_flag view, not from a long press on the whole row.
            draggableController.setToggleViewId(R.id.drag_flag);
        }

        public boolean isChenge() {
            return isChenge;
        }

        public void setHasShowMoreButton(boolean hasShowMoreButton) {
            this.hasShowMoreButton = hasShowMoreButton;
        }

        DraggableController getDraggableController() {
            return draggableController;
        }

        @Override
        protected void convertHead(BaseViewHolder baseViewHolder, GroupDeviceItem groupDeviceItem) {
            baseViewHolder.setText(R.id.header, groupDeviceItem.header);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, GroupDeviceItem item) {
            // Shows the nickname when set, otherwise the product name. The same text goes to two
            // views, and only one is visible depending on whether a room name exists.
            baseViewHolder.setText(R.id.name, TextUtils.isEmpty(item.t.nickName) ? item.t.productName : item.t.nickName);
            baseViewHolder.setText(R.id.no_room_name_device_name_tv,TextUtils.isEmpty(item.t.nickName) ? item.t.productName : item.t.nickName);
            if(TextUtils.isEmpty(item.t.roomName)){
                baseViewHolder.setText(R.id.room_name,"");
                baseViewHolder.setGone(R.id.has_room_name_view,false);
                baseViewHolder.setGone(R.id.no_room_name_device_name_tv,true);
            }else {
                baseViewHolder.setText(R.id.room_name, item.t.roomName);
                baseViewHolder.setGone(R.id.has_room_name_view,true);
                baseViewHolder.setGone(R.id.no_room_name_device_name_tv,false);
            }
            ImageView imageView = baseViewHolder.getView(R.id.product_image);
            DeviceCommonUtil.showDeviceImage(imageView, item.t.productImage);

            baseViewHolder.addOnClickListener(R.id.add_del);
            // Binds the drag toggle to this holder on every bind, so recycled rows keep a working
            // handle.
            draggableController.initView(baseViewHolder);

            if (item.t.isAdded) {
                if(hasShowMoreButton){
                    baseViewHolder.setGone(R.id.drag_flag, true);
                }else {
                    baseViewHolder.setGone(R.id.drag_flag, false);
                }
                baseViewHolder.setImageResource(R.id.add_del, R.drawable.device_ic_group_delete);
                // Subtracting 1 turns the adapter position into a data index, assuming the single
                // header view added in initView. A row still bound at the header slot returns
                // before dividers are set.
                int position = baseViewHolder.getAdapterPosition();
                position = position - 1;
                if (position < 0) {
                    return;
                }

                // An added row hides its divider when the next item is a section heading (t is
                // null). For example, a row at data index 2 with a heading at index 3 has no
                // divider, so the last added row does not draw a line above the next section.
                if(getData().size() > position + 1 && getData().get(position + 1).t == null){
                    baseViewHolder.setGone(R.id.divider,false);
                }else {
                    baseViewHolder.setGone(R.id.divider,true);
                }

            } else {
                baseViewHolder.setImageResource(R.id.add_del, R.drawable.device_ic_group_add);
                baseViewHolder.setGone(R.id.drag_flag, false);
                int position = baseViewHolder.getAdapterPosition();
                position = position - 1;
                if (position < 0) {
                    return;
                }

                // A row that is not added shows its divider unless it is the last item in the
                // list.
                if(getData().size() > position + 1 ){
                    baseViewHolder.setGone(R.id.divider,true);
                }else {
                    baseViewHolder.setGone(R.id.divider,false);
                }

            }

        }
    }


}
