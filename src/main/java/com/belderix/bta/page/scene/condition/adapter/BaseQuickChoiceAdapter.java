/*
 * Base adapter that keeps the single or multiple choice state of its rows in a SparseBooleanArray.
 * The click handler is attached in convert, so a subclass that overrides convert must call it. The
 * public getters and setters take data indexes and add the header count to reach the stored key.
 */
package com.belderix.bta.page.scene.condition.adapter;

import android.util.SparseBooleanArray;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类实现了Item的单选和多选
 */
public abstract class BaseQuickChoiceAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    /**
     * True until enableMultiChoice is called; nothing here sets it back.
     */
    private boolean singleChoice = true;
    /**
     * Keys are adapter positions, header rows included. The array is always created by the
     * constructor, even when it gets null data.
     */
    protected SparseBooleanArray checkedItemArray;

    public BaseQuickChoiceAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        checkedItemArray = new SparseBooleanArray(null != data ? data.size() : 0);
    }

    public void enableMultiChoice() {
        this.singleChoice = false;
    }

    @Override
    protected void convert(K helper, T item) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the data index, while the choice state below is keyed by
                // adapter position.
                if (getOnItemClickListener() != null)
                    getOnItemClickListener().onItemClick(BaseQuickChoiceAdapter.this, v, (helper.getLayoutPosition() - getHeaderLayoutCount()));

                if (singleChoice)
                    clearChoices();
                // In single-choice mode everything was just cleared, so this always stores true,
                // and tapping a checked row keeps it checked. In multi-choice mode it toggles the
                // row.
                checkedItemArray.put(helper.getAdapterPosition(), !checkedItemArray.get(helper.getAdapterPosition(), false));
                notifyDataSetChanged();
            }
        });
    }


    // 清空选择
    private void clearChoices() {
        for (int i = 0; i < checkedItemArray.size(); i++) {
            // Keys are set to false rather than removed, so size() is unchanged.
            checkedItemArray.put(checkedItemArray.keyAt(i), false);
        }
    }

    // 获取当前选择的项
    public ArrayList<T> getSelectMessageItems() {
        ArrayList<T> selectMessageArrayList = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            // With one header, data index 0 reads key 1.
            if (checkedItemArray.get(i + getHeaderLayoutCount())) {
                selectMessageArrayList.add(getItem(i));
            }
        }
        return selectMessageArrayList;
    }

    /**
     * 设置列表中的选中项
     */
    public void setSelectedItems(List<Integer> selectedItems) {
        if (null == selectedItems) return;
        int headerLayoutCount = getHeaderLayoutCount();
        for (Integer index : selectedItems) {
            // Existing choices are kept, even in single-choice mode.
            checkedItemArray.put(index + headerLayoutCount, true);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置某个位置是否选中
     */
    public void setChecked(int index, boolean state) {
        if (index < 0 || index >= getData().size() + getHeaderLayoutCount()) {
            throw new IndexOutOfBoundsException();
        }
        checkedItemArray.put(getHeaderLayoutCount() + index, state);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    /**
     * Returns the live array, so a caller's changes alter the adapter's state.
     */
    public SparseBooleanArray getCheckedItemArray() {
        return checkedItemArray;
    }
}
