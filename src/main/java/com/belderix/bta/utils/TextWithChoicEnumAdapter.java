/*
 * Shows items as text rows with a check-mark image and tracks which rows are checked. The checked
 * flags live in checkedItemArray, keyed by adapter position with headers counted. convert reads a
 * row's flag to show or hide the mark, and a row click or setChecked changes flags and then
 * redraws every row. The getters walk the positions after the headers and subtract the header
 * count to turn them back into data indexes. Single choice is the default until enableMultiChoice
 * is called.
 */
package com.belderix.bta.utils;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.component.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TextWithChoicEnumAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * Subclasses fill in the row text here; it runs after the check image's visibility is set, so
     * a subclass may still change the image.
     */
    protected abstract void convert(T item, TextView textView, ImageView checkIv);

    /**
     * Keys are adapter positions and values are checked flags; a missing key reads as unchecked.
     */
    private SparseBooleanArray checkedItemArray = new SparseBooleanArray();
    private boolean singleChoice = true;

    public TextWithChoicEnumAdapter(List<T> data) {
        super(R.layout.ilop_list_item_check_box, data);
        if (data != null) {
            checkedItemArray = new SparseBooleanArray(data.size());
        }
    }

    public void enableMultiChoice() {
        singleChoice = false;
    }

    @Override
    protected void convert(final BaseViewHolder helper, T item) {
        ImageView checkIv = helper.getView(R.id.list_item_text_with_checkbox_check_iv);
        TextView textView = helper.getView(R.id.list_item_text_with_checkbox_tv);

        // With one header, the first data item sits at position 1, so its flag is stored under key
        // 1.
        checkIv.setVisibility(checkedItemArray.get(helper.getAdapterPosition()) ? View.VISIBLE : View.GONE);
        convert(item, textView, checkIv);

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the data index, layout position minus headers: with one
                // header, the row at layout position 3 reports index 2.
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(TextWithChoicEnumAdapter.this, v,
                            helper.getLayoutPosition() - getHeaderLayoutCount());
                }

                // In single mode the stored flags are reset before the clicked row is toggled.
                if (singleChoice) {
                    clearChoices();
                }
                checkedItemArray.put(helper.getAdapterPosition(), !checkedItemArray.get(helper.getAdapterPosition(),
                        false));

                // Every row is rebound so that each check image matches the array after the
                // change.
                notifyDataSetChanged();
            }
        });

        // The divider is hidden only on the last data row; with 5 items and 1 header, that row is
        // at position 5.
        if (helper.getAdapterPosition() == getData().size() + getHeaderLayoutCount() - 1) {
            helper.setVisible(R.id.divider, false);
        } else {
            helper.setVisible(R.id.divider, true);
        }
    }

    private void clearChoices() {
        for (int i = 0; i < checkedItemArray.size(); i++) {
            checkedItemArray.put(i, false);
        }
    }

    public ArrayList<T> getCheckedItemValues() {
        ArrayList<T> result = new ArrayList<>();
        // Only keys from the header count up to data size plus headers are read, so flags outside
        // the data range never reach the result.
        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                result.add(getItem(i - getHeaderLayoutCount()));
            }
        }
        return result;
    }

    public ArrayList<Integer> getCheckedItemPositions() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                result.add(i - getHeaderLayoutCount());
            }
        }
        return result;
    }

    /**
     * This throws in multiple-choice mode; otherwise it returns the first checked data index, or
     * -1 if no row is checked.
     */
    public int getCheckedItemPosition() {
        if (!singleChoice) {
            throw new IllegalStateException("multiChoose mode");
        }

        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                return i - getHeaderLayoutCount();
            }
        }
        return -1;
    }

    public int getCheckedItemCount() {
        int count = 0;
        for (int i = getHeaderLayoutCount(); i < getData().size() + getHeaderLayoutCount(); i++) {
            if (checkedItemArray.get(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null list is ignored, and existing checks are kept rather than cleared, even in single
     * mode.
     */
    public void setCheckedIndexes(ArrayList<Integer> indexes) {
        if (indexes == null) {
            return;
        }
        for (Integer index : indexes) {
            checkedItemArray.put(index, true);
        }
        this.notifyDataSetChanged();
    }

    public void setChecked(int index, boolean checked) {
        if (singleChoice) {
            clearChoices();
        }
        // The header count is added so the data index matches the keys that convert and the
        // getters use.
        checkedItemArray.put(index + getHeaderLayoutCount(), checked);
        notifyDataSetChanged();
    }
}
