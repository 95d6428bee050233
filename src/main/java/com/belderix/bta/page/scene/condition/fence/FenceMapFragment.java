/*
 * Sets up a fence screen from the scene_fragment_fence layout: initView looks up an edit field and
 * a list view, then attaches a text watcher to the edit field whose three callbacks take no
 * action, so editing the text changes nothing else on this page.
 */
package com.belderix.bta.page.scene.condition.fence;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.base.SceneBaseFragment;
import com.belderix.bta.page.scene.condition.adapter.TextWithArrowRvAdapter;
import com.belderix.bta.scene.R;

public class FenceMapFragment extends SceneBaseFragment {

    private EditText mEditText;
    private TextWithArrowRvAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_fence;
    }

    @Override
    protected void initView(View view) {
        // Both ids must exist in the layout returned by getLayoutId; a missing scene_fence_et
        // would leave mEditText null and the listener call below would throw.
        mEditText = view.findViewById(R.id.scene_fence_et);
        mRecyclerView = view.findViewById(R.id.rv);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


}
