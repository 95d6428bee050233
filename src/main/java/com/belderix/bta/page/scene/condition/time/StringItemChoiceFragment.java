/*
 * Shows a list of strings as check rows, pre-checks the indexes passed in, and lets more than one
 * row be checked. newInstance packs the list, the checked indexes and the title into the
 * arguments, and initView reads them back under the same keys. Back pops the page without a
 * result. Save needs at least one checked row. It then pops the page with a Bundle that holds the
 * checked strings and their positions.
 */
package com.belderix.bta.page.scene.condition.time;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.belderix.bta.page.scene.base.SceneBaseFragment;
import com.belderix.bta.page.scene.condition.adapter.TextWithChoiceRvAdapter;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择Fragment
 */
public class StringItemChoiceFragment extends SceneBaseFragment {
    public static final int SELECT_NONE = -1;
    private RecyclerView mRecyclerView;
    private TextWithChoiceRvAdapter mAdapter;
    private List<String> mDataList;
    private MxUINavigationBar mTopBar;

    /**
     * The keys "data", "checkedIndexes" and "title" must match the ones initView reads.
     */
    public static StringItemChoiceFragment newInstance(ArrayList<String> data, ArrayList<Integer> checkedIndexList, String title) {
        StringItemChoiceFragment fragment = new StringItemChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", data);
        bundle.putIntegerArrayList("checkedIndexes", checkedIndexList);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_string_item_choice;
    }

    @Override
    protected void initView(View rootView) {
        mDataList = getArguments().getStringArrayList("data");
        mRecyclerView = rootView.findViewById(R.id.fragment_string_choice_rv);
        mTopBar = rootView.findViewById(R.id.top_bar);
        mTopBar.setTitle(getArguments().getString("title"));
        // The subclass only fills in the row text. The ImageView is left to the adapter to draw
        // the check state.
        mAdapter = new TextWithChoiceRvAdapter<String>(mDataList) {
            @Override
            protected void convert(String item, TextView textView, ImageView imageView) {
                textView.setText(item);
            }
        };
        // The checked indexes are set before bindToRecyclerView, so the first selection is already
        // in place when the list is attached.
        mAdapter.setCheckedIndexes(getArguments().getIntegerArrayList("checkedIndexes"));
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.enableMultiChoice();
        this.addClickEvent();
    }

    private void addClickEvent() {
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Pops with no Bundle, so the caller receives nothing from this page.
                getAFManager().popBackStack();
            }
        });
        MxUINavigationBar.MxUIBarButtonItem saveItem = new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save),
                new CustomAction() {
                    @Override
                    public void onClick(View view) {
                        // An empty selection only shows a toast and keeps the page open, so the
                        // caller never gets an empty result.
                        if (mAdapter.getCheckedItemCount() < 1){
                            showToast(getString(R.string.scene_please_choose_one_at_least));
                            return;
                        }
                        Bundle bundle = new Bundle();
                        ALog.d(TAG , mAdapter.getCheckedItemValues().toString());
                        ALog.d(TAG , mAdapter.getCheckedItemPositions().toString());
                        // The caller reads the checked strings under "values" and their adapter
                        // positions under "items".
                        bundle.putStringArrayList("values" ,mAdapter.getCheckedItemValues());
                        bundle.putIntegerArrayList("items" , mAdapter.getCheckedItemPositions());
                        getAFManager().popBackStack(bundle);
                    }
                });
        mTopBar.addItem(saveItem);
    }
}
