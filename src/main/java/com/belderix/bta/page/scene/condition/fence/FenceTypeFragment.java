/*
 * Shows a two-row list of fence types, leave somewhere and arrive somewhere, taken from string
 * resources. initView binds a text-with-arrow adapter to the recycler view over mDataList, sets a
 * click listener that only shows a toast, and then calls initData, which fills the list and
 * refreshes the adapter. The adapter and this fragment share the same list object, so initData
 * must run after the adapter exists.
 */
package com.belderix.bta.page.scene.condition.fence;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.scene.base.SceneBaseFragment;
import com.belderix.bta.page.scene.condition.adapter.TextWithArrowRvAdapter;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FenceTypeFragment extends SceneBaseFragment {

    /**
     * The adapter holds this same list, so adding to it here is what appears on screen once
     * notifyDataSetChanged runs.
     */
    private List<String> mDataList = new ArrayList<>();
    private TextWithArrowRvAdapter<String> mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_fence_type;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.fragment_geographical_fence_rv);
        mAdapter = new TextWithArrowRvAdapter<String>(mDataList) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, String data, TextView textView, ImageView arrow) {
                textView.setText(data);
            }
        };
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showToast("todo");
            }
        });
        initData();

    }

    @Override
    public void initData() {
        // Entries are appended without clearing first, so each extra call adds both rows again.
        mDataList.addAll(Arrays.asList(
                getString(R.string.leave_somewhere)
                , getString(R.string.arrive_somewhere)));
        mAdapter.notifyDataSetChanged();
    }
}
