/*
 * Uses the same row layout and divider handling as ScreenTextWithArrowRvAdapter, but gives
 * subclasses only the main text view and the arrow icon; the sub text view is never touched here.
 */
package com.belderix.bta.page.scene.condition.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.scene.R;

import java.util.List;

public abstract class TextWithArrowRvAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    public TextWithArrowRvAdapter(List<T> data) {
        super(R.layout.scene_list_item_text_with_arrow, data);
    }

    /**
     * Runs before the divider step on each bind. With no headers and 4 items, position 3 is the
     * last row and loses its divider.
     */
    protected abstract void convert(BaseViewHolder helper, T item, TextView textView, ImageView arrowIcon);

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        convert(helper, item,
                helper.getView(R.id.list_item_text_with_arrow_tv),
                helper.getView(R.id.list_item_text_with_arrow_iv));
        //解决重复的分割线
        if (helper.getAdapterPosition() == getData().size() + getHeaderLayoutCount() - 1) {
            // Only the last data row's adapter position, headers counted, hides the divider. The else branch
            // restores it on recycled holders.
            helper.getView(R.id.list_item_text_with_arrow_divider).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.list_item_text_with_arrow_divider).setVisibility(View.VISIBLE);
        }
    }
}
