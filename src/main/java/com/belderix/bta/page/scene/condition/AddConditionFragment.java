/*
 * Shows the condition types a scene can start from and opens the setup page for the row tapped.
 * initView attaches the adapter to mConditionList, fills the list in mockData and then calls
 * handleTcaEdit. handleTcaEdit either jumps straight to an editor when the arguments carry a TCA,
 * or greys out rows that clash with the triggers the hosting SceneBaseCreateActivity already
 * holds. The order matters: disabling matches rows by name and the later removal works by index,
 * so the list must be filled first.
 */
package com.belderix.bta.page.scene.condition;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.page.scene.condition.atmosphere.AtmosphereQualityFragment;
import com.belderix.bta.page.scene.condition.device.ChooseDeviceFragment;
import com.belderix.bta.page.scene.condition.fence.FenceTypeFragment;
import com.belderix.bta.page.scene.condition.time.SetTimePeriodFragment;
import com.belderix.bta.page.scene.condition.time.SetTimePointFragment;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.scene.AtmosphereHumidityAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereSunAction;
import com.belderix.bta.page.scene.data.scene.AtmosphereTemperatureAction;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.TCA;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.List;

public class AddConditionFragment extends SceneBaseTcaFragment {
    private AddConditionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private List<ConditionType> mConditionList = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_add_condition;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.fragment_add_condition_rv);
        mAdapter = new AddConditionAdapter(mConditionList);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows greyed out by handleTcaEdit do nothing on tap.
                if (!mConditionList.get(position).isEnable()) {
                    return;
                }
                Class toFragment = null;
                // The target page is chosen by comparing the row's display name with string
                // resource texts, so a row's name must equal one of them exactly.
                String toFragmentName = mConditionList.get(position).getName();
                // When this fragment has arguments, this is that same Bundle, so an atmosphereType
                // written below stays in it for later taps too.
                Bundle args = getOrCreateArguments();
                if (toFragmentName.equals(getString(R.string.scene_time_point))) {
                    toFragment = SetTimePointFragment.class;
                } else if (toFragmentName.equals(getString(R.string.scene_time_period))) {
                    toFragment = SetTimePeriodFragment.class;
                } else if (toFragmentName.equals(getString(R.string.scene_device_status))) {
                    toFragment = ChooseDeviceFragment.class;
                } else if(toFragmentName.equals(getString(R.string.scene_geographical_fence))){
                    toFragment = FenceTypeFragment.class;
                }else if (toFragmentName.equals(getString(R.string.scene_sunrise_and_sunset))) {
                    // One page serves three rows, and atmosphereType tells it which: 0 for sunrise
                    // and sunset, 1 for outdoor temperature, 2 for outdoor humidity.
                    toFragment = AtmosphereQualityFragment.class;
                    args.putInt("atmosphereType",0);
                } else if (toFragmentName.equals(getString(R.string.scene_outdoor_temprature))) {
                    toFragment = AtmosphereQualityFragment.class;
                    args.putInt("atmosphereType",1);
                } else if (toFragmentName.equals(getString(R.string.scene_outdoor_humidity))) {
                    toFragment = AtmosphereQualityFragment.class;
                    args.putInt("atmosphereType",2);
                }
                getAFManager().addFragment(toFragment, args);
            }
        });
        mockData();
        handleTcaEdit();
    }


    /**
     * 如果传进传进tca数组是来编辑条件的直接跳转到编辑页面
     */
    private void handleTcaEdit() {
        // getArguments() must not be null here; this method does not check it.
        TCA transferredTcaData = getArguments().getParcelable("TCA_DATA_KEY");
        if (transferredTcaData != null) {
            Bundle args = getArguments();
            if (transferredTcaData instanceof TimeAction) {
                // For a time action this page takes itself off the back stack and opens the time
                // point page with the same arguments, so the TCA under TCA_DATA_KEY reaches that
                // editor.
                getAFManager().popBackStack();
                getAFManager().addFragment(SetTimePointFragment.class, args);
            } else if (transferredTcaData instanceof DevicePropertyAction) {
                DevicePropertyAction tca = (DevicePropertyAction) transferredTcaData;
            }
        } else {
            //设置禁用
            List<TCA> tcaList = new ArrayList<>();
            // The cast requires the host activity to be a SceneBaseCreateActivity, otherwise a
            // ClassCastException is thrown.
            tcaList.addAll(((SceneBaseCreateActivity) getMActivity()).getTriggerList());
            // When CONDITION_TYPE_KEY equals this constant, fewer rows are disabled below and the
            // row at index 1 is removed afterwards. A missing key reads as 0 and so gives false.
            boolean addCondition = getArguments().getInt("CONDITION_TYPE_KEY") == 65585;
            // Each existing trigger disables the rows it conflicts with; a name that matches no
            // row in the list changes nothing.
            for (TCA tca : tcaList) {
                if (tca instanceof TimeAction) {
                    disableItemByName(R.string.scene_time_point);
                    disableItemByName(R.string.scene_time_period);
                    if (!addCondition) {
                        disableItemByName(R.string.scene_sunrise_sunset);
                    }
                } else if (tca instanceof AtmosphereSunAction) {
                    disableItemByName(R.string.scene_sunrise_and_sunset);
                    disableItemByName(R.string.scene_time_period);
                    if (!addCondition)
                        disableItemByName(R.string.scene_time_point);
                } else if (tca instanceof AtmosphereTemperatureAction) {
                    disableItemByName(R.string.scene_outdoor_temprature);
                } else if (tca instanceof AtmosphereHumidityAction) {
                    disableItemByName(R.string.scene_outdoor_humidity);
                }
            }
            if (addCondition) {
                // Index 1 is the time period row in the order mockData builds, so this depends on
                // mockData having run first.
                mConditionList.remove(1);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据名字禁用item
     */
    private void disableItemByName(int resId) {
        // Only the first row whose name equals the resource text is disabled.
        for (ConditionType conditionType : mConditionList) {
            if (conditionType.getName().equals(getString(resId))) {
                conditionType.setEnable(false);
                break;
            }
        }
    }

    private void mockData() {
        mConditionList.clear();
        // Each entry is icon, name, description; the icon is the drawable id stored as decimal
        // text, which AddConditionAdapter parses back.
        String[][] conditions = {
                {String.valueOf(R.drawable.scene_time_alarm), getString(R.string.scene_time_point),
                        getString(R.string.scene_time_point_hint)},

                {String.valueOf(R.drawable.scene_calandar), getString(R.string.scene_time_period),
                        getString(R.string.scene_time_period_hint)},

                {String.valueOf(R.drawable.scene_device_status), getString(R.string.scene_device_status),
                        getString(R.string.scene_device_status_hint)}
        };
        for (String[] c : conditions) {
            mConditionList.add(new ConditionType(c[0], c[1], c[2]));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        ALog.d(TAG, bundle.toString());
    }
}
