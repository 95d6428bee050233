/*
 * Offers the entries of the property's spec map as a single-choice list. Each entry's key is the
 * stored value and its value is the text shown. When creating, tapping a row saves at once. When
 * editing a transferred action, its previous choice is pre-checked by matching the description,
 * and only the top-bar save button, using the checked position, feeds the result back.
 */
package com.belderix.bta.page.scene.condition.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.condition.adapter.TextWithChoiceRvAdapter;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SelectPropertyEnumValueFragment extends SelectPropertyValueFragment {
    private RecyclerView mRecyclerView;
    /**
     * Holds the spec entries; the adapter shares this exact list, so initData refreshes the rows
     * by clearing and refilling it in place.
     */
    private TextWithChoiceRvAdapter<Map.Entry<String, Object>> mAdapter;
    private List<Map.Entry<String, Object>> mValueList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_select_property_value_enum;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.select_property_value_rv);

        mAdapter = new TextWithChoiceRvAdapter<Map.Entry<String, Object>>(mValueList) {
            @Override
            protected void convert(final Map.Entry<String, Object> data, TextView valueTV, ImageView checkedSign) {
                valueTV.setText(String.valueOf(data.getValue()));
            }
        };
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // When editing existing data, the choice is only saved via the top bar button
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(getTransferredTcaData(DevicePropertyAction.class) == null) {
                    feedback(position);
                }
            }
        });

        // Must run after the adapter is created above, because initData calls notifyDataSetChanged
        // on it.
        initData();
        initTopBar();

    }

    private void feedback(int position) {
        // A negative position is ignored, so no action is fed back.
        if(position < 0) {
            return;
        }

        DevicePropertyAction action = generateBaseDeviceAction();
        // For a spec entry "1" to "On", the action gets value "1" and description "On".
        action.setValue(mValueList.get(position).getKey());
        action.setValueDescription(mValueList.get(position).getValue().toString());
        Bundle bundle = new Bundle();
        bundle.putParcelable("TCA_DATA_KEY", action);
        ILog.d(TAG, "save:" + action.toString());

        feedback(bundle);
    }

    private void initTopBar() {
        getTopBar().setTitle(mProperty.getName());
        // The save button exists only in edit mode; in create mode the row tap handler saves
        // directly.
        if(getTransferredTcaData(DevicePropertyAction.class) != null) {
            getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
                @Override
                public void onClick(View view) {
                    feedback(mAdapter.getCheckedItemPosition());
                }
            }));
        }
    }

    @Override
    public void initData() {
        // If any link of property, data type or specs is null, the list keeps its previous
        // contents (empty on first use), but the adapter is still notified.
        if (mProperty != null && mProperty.getDataType() != null && mProperty.getDataType().getSpecs() != null
                && mValueList != null) {
            mValueList.clear();
            mValueList.addAll(mProperty.getDataType().getSpecs().entrySet());
        }
        mAdapter.notifyDataSetChanged();
        DevicePropertyAction action = getTransferredTcaData(DevicePropertyAction.class);
        if(action == null) {
            return;
        }
        // Matching uses the display text against the saved description, not the key, and stops at
        // the first equal entry; if none matches, nothing is checked.
        for(int i = 0 ; i < mValueList.size(); i++) {
            if(mValueList.get(i).getValue().equals(action.getValueDescription())) {
                // Arrays.asList(i) boxes the index into a one-element Integer list, which is
                // copied into a mutable ArrayList.
                mAdapter.setCheckedIndexes(new ArrayList<>(Arrays.asList(i)));
                break;
            }
        }
    }
}
