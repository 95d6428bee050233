/*
 * Lists the kinds of tasks a scene can perform and opens the matching selection screen when one is
 * tapped. initData fills mTaskList from the CREATE_TYPE_KEY argument and starts a gateway lookup
 * whose result may add a virtual-button row, while the adapter built in initView reads that same
 * list. Clicks map row text back to a target fragment and pass along the arguments bundle.
 */
package com.belderix.bta.page.scene.action;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.scene.action.scene.ChooseSceneFragment;
import com.belderix.bta.page.scene.action.sms.SendMessageFragment;
import com.belderix.bta.page.scene.action.virtual.ChoiceVirtualViewModel;
import com.belderix.bta.page.scene.action.virtual.ChooseVirtualFragment;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.condition.adapter.TextWithArrowRvAdapter;
import com.belderix.bta.page.scene.condition.device.ChooseDeviceFragment;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

public class ChooseTaskTypeFragment extends SceneBaseTcaFragment {

    private RecyclerView mRecyclerView;
    private TextWithArrowRvAdapter<String> mAdapter;
    private List<String> mTaskList = new ArrayList<>();
    private ChoiceVirtualViewModel choiceVirtualViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_choose_task_type;
    }

    @Override
    protected void initView(View parent) {
        mRecyclerView = parent.findViewById(R.id.fragment_choose_task_rv);
        // The adapter holds mTaskList itself, so rows added later appear once notifyDataSetChanged
        // runs.
        mAdapter = new TextWithArrowRvAdapter<String>(mTaskList) {
            @Override
            protected void convert(BaseViewHolder holder, String item, TextView tv, ImageView iv) {
                tv.setText(item);
            }
        };
        mAdapter.bindToRecyclerView(mRecyclerView);
        //点击要跳转的界面实现
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = getOrCreateArguments();
            Class toFragment;
            String taskName = mTaskList.get(position);
            // The row is identified by comparing its text with the localized strings, so labels
            // added to mTaskList must come from these same resources; any other text only shows a
            // toast.
            if (getString(R.string.scene_execute_device_action).equals(taskName)){
                toFragment = ChooseDeviceFragment.class;
                // Only the device screen gets chooseMode 1 added to the bundle.
                bundle.putInt("chooseMode", 1);
            } else if (getString(R.string.scene_execute_virtual_button_action).equals(taskName)){
                toFragment = ChooseVirtualFragment.class;
            } else if (getString(R.string.scene_execute_scene).equals(taskName)){
                toFragment = ChooseSceneFragment.class;
            } else if (getString(R.string.scene_send_message).equals(taskName)){
                toFragment = SendMessageFragment.class;
            } else{
                showToast("unable to handle click. index:"+position);
                return;
            }
            getAFManager().addFragment(toFragment, bundle);
        });
    }

    @Override
    public void initData() {
        super.initData();
        choiceVirtualViewModel = new ChoiceVirtualViewModel(AApplication.getInstance());
        choiceVirtualViewModel.getIlopGetawayData()
            .observe(this, new Observer<DeviceData>() {
                @Override
                public void onChanged(DeviceData deviceData) {
                    // A null value means no gateway data, and no row is added.
                    if (deviceData != null){
                        // "虚拟按钮设备"
                        mTaskList.add(Math.min(1, mTaskList.size()), getString(R.string.scene_execute_virtual_button_action));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        choiceVirtualViewModel.findIlopGateway();
        Bundle arguments = getArguments();
        // getArguments() must be non-null here. Types 1 and 3 get only the device row, 2 and 4 get
        // device, scene and message rows; any other value adds nothing.
        int type = arguments.getInt("CREATE_TYPE_KEY");
        if (type == 1 || type == 3) {
            mTaskList.add(getString(R.string.scene_execute_device_action));
        } else if (type == 2 || type == 4) {
            mTaskList.addAll(Arrays.asList(getString(R.string.scene_execute_device_action), getString(R.string.scene_execute_scene), getString(R.string.scene_send_message)));
        }
        mAdapter.notifyDataSetChanged();
    }
}
