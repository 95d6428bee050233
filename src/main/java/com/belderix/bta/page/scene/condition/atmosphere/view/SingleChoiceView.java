/*
 * Shows a list of strings in a RecyclerView with one row checked, and reports the checked row's
 * index.
 */
package com.belderix.bta.page.scene.condition.atmosphere.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.condition.adapter.TextWithChoiceRvAdapter;
import com.belderix.bta.scene.R;

import java.util.List;

public class SingleChoiceView implements AtmosphereQualityView {


    private TextWithChoiceRvAdapter<String> adapter;
    private List<String> mDataList;
    /**
     * The row checked when the list is built; 0 checks the first entry.
     */
    private int defaultCheckIndex = 0;

    @Override
    public View createView(Context context) {
        RecyclerView rv = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.scene_view_rv, null);
        // The adapter receives mDataList only here, so setDataList and setDefaultCheckIndex take
        // effect only if they are called before createView.
        adapter = new TextWithChoiceRvAdapter<String>(mDataList) {
            @Override
            protected void convert(String s, TextView textView, ImageView itemIcon) {
                textView.setText(s);
            }
        };
        adapter.bindToRecyclerView(rv);
        adapter.setChecked(defaultCheckIndex, true);
        return rv;
    }

    public void setDataList(List<String> dataList) {
        mDataList = dataList;
    }

    public void setDefaultCheckIndex(int defaultCheckIndex) {
        this.defaultCheckIndex = defaultCheckIndex;
    }

    /**
     * Reads the adapter built by createView, so it needs that call first.
     */
    public int getSelectedIndex() {
        return adapter.getCheckedItemPosition();
    }
}
