/*
 * Row adapter with a check icon that tracks single or multiple choice in a SparseBooleanArray
 * keyed by adapter position, headers included. Each bind shows the icon when the row's key is
 * true, lets the subclass fill the text, and sets a click handler that updates the state and
 * refreshes the whole list. It then hides the divider on the last row. The read methods walk only
 * the data rows and subtract the header count, so callers see data indexes.
 */
package com.belderix.bta.page.scene.condition.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.scene.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TextWithChoiceRvAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private boolean singleChoice = true;
    /**
     * Replaced by a presized array in the constructor when data is not null.
     */
    private SparseBooleanArray checkedItemArray = new SparseBooleanArray();

    public TextWithChoiceRvAdapter(List<T> data) {
        super(R.layout.scene_list_item_text_with_check_box, data);
        if (null != data)
            checkedItemArray = new SparseBooleanArray(data.size());
    }

    public void enableMultiChoice() {
        this.singleChoice = false;
    }

    protected abstract void convert(T item, TextView textView, ImageView checkedIcon);

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        ImageView iconView = helper.getView(R.id.list_item_text_with_checkbox_check_iv);
        TextView textView = helper.getView(R.id.list_item_text_with_checkbox_tv);

        // A key never set reads as false, so new rows start unchecked.
        iconView.setVisibility(checkedItemArray.get(helper.getAdapterPosition()) ? View.VISIBLE : View.GONE);
        convert(item, textView, iconView);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemClickListener() != null)
                    getOnItemClickListener().onItemClick(TextWithChoiceRvAdapter.this, v, (helper.getLayoutPosition() - getHeaderLayoutCount()));

                if (singleChoice)
                    clearChoices();
                // After the single-choice clear this always stores true, so a tapped row stays
                // selected; with multiple choice it flips.
                checkedItemArray.put(helper.getAdapterPosition(), !checkedItemArray.get(helper.getAdapterPosition(), false));
                // A full refresh is needed because the clear may have unchecked rows anywhere in
                // the list.
                notifyDataSetChanged();
            }
        });

        //解决重复的分割线
        if (helper.getAdapterPosition() == getData().size() + getHeaderLayoutCount() - 1) {
            helper.setVisible(R.id.divider, false);
        } else {
            helper.setVisible(R.id.divider, true);
        }

    }


    // 清空选择
    private void clearChoices() {
        for (int i = 0; i < checkedItemArray.size(); i++) {
            // Each stored key is set to false rather than removed.
            checkedItemArray.put(checkedItemArray.keyAt(i), false);
        }
    }

    // 获取列表中选择的项的 data
    public ArrayList<T> getCheckedItemValues() {
        ArrayList<T> selectMessageArrayList = new ArrayList<>();
        // Loops over the adapter positions of data rows only. With 1 header and 3 items, i runs
        // from 1 to 3, and position 2 yields item 1.
        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                selectMessageArrayList.add(getItem(i - getHeaderLayoutCount()));
            }
        }
        return selectMessageArrayList;
    }

    // 获取列表中选择的项的 索引
    public ArrayList<Integer> getCheckedItemPositions() {
        ArrayList<Integer> selectMessageArrayList = new ArrayList<>();
        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                selectMessageArrayList.add(i - getHeaderLayoutCount());
            }
        }
        return selectMessageArrayList;
    }

    /**
     * 获取某个为true的项目的position，如果有多个为选中状态，只会返回第一个
     *
     * @return 返回-1 表示尚未选中项
     */
    public int getCheckedItemPosition() {

        // Allowed only in single-choice mode; otherwise it throws IllegalStateException.
        if (!singleChoice)
            throw new IllegalStateException("multiChoose mode");

        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                return i - getHeaderLayoutCount();
            }
        }
        return -1;
    }

    /**
     * 获取已选中的条目总数
     */
    public int getCheckedItemCount() {
        int checkedItemCount = 0;
        // Keys outside the data rows, such as header positions, are not counted.
        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                checkedItemCount++;
            }
        }
        return checkedItemCount;
    }

    /**
     * 设置列表中的选中项
     */
    public void setCheckedIndexes(ArrayList<Integer> checkedIndexes) {
        // Null is ignored. Data indexes are shifted by the header count, and existing checks are
        // kept.
        if (null == checkedIndexes) return;
        for (Integer integer : checkedIndexes) {
            checkedItemArray.put(integer + getHeaderLayoutCount(), true);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置某个位置是否选中
     */
    public void setChecked(int index, boolean state) {
        if (singleChoice) {
            clearChoices();
        }
        // In single-choice mode, passing false leaves no row checked, because the clear runs
        // first.
        checkedItemArray.put((index + getHeaderLayoutCount()), state);

        notifyDataSetChanged();
    }
}
