/*
 * Builds a bottom-anchored action sheet with an optional title, a list of tappable text items
 * separated by dividers, an optional positive button and a negative button. Builder gathers items
 * in the order they are added, and create() passes it to the constructor, which inflates one view
 * per item and wires clicks to the stored listeners. Item and positive clicks only notify their
 * listeners; only the negative button closes the sheet itself, and only when it has no listener.
 */
package com.belderix.bta.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.bta.component.R;

import java.util.ArrayList;
import java.util.List;

public class MxBottomDialog {
    protected AlertDialog mDialog;
    protected TextView mTitleTv;
    protected Button mPositiveBtn;
    protected Button mNegativeBtn;
    protected LinearLayout mContainer;
    protected LinearLayout llTitle;

    public interface OnClickListener {
        public void onClick(MxBottomDialog dialog);
    }

    public interface OnItemClickListener {
        public void onItemClick(MxBottomDialog dialog, String item, int position);
    }

    /**
     * Package-private; callers reach it through Builder.create().
     */
    MxBottomDialog(Builder builder) {
        mDialog = new AlertDialog.Builder(builder.mContext).create();
        View contentView = LayoutInflater.from(builder.mContext).inflate(R.layout.dialog_bottom_cus, null);
        llTitle = contentView.findViewById(R.id.ll_title);
        mTitleTv = contentView.findViewById(R.id.title);
        mPositiveBtn = contentView.findViewById(R.id.positive_btn);
        mNegativeBtn = contentView.findViewById(R.id.negative_btn);
        mContainer = contentView.findViewById(R.id.container);

        mDialog.setView(contentView);

        // The builder's default title is the literal "title", so the title row is made visible
        // only for a non-empty title other than that default.
        if (!TextUtils.isEmpty(builder.mTitle)&&!builder.mTitle.equals("title")) {
            mTitleTv.setText(builder.mTitle);
            llTitle.setVisibility(View.VISIBLE);
        }
        // Minus one is the "keep the layout color" marker, and since it equals opaque white as a
        // color int, white cannot be set this way.
        if (-1 != builder.mNegativeBtnTextColor){
            mNegativeBtn.setTextColor(builder.mNegativeBtnTextColor);
        }
        if (-1 != builder.mPositiveBtnTextColor){
            mPositiveBtn.setTextColor(builder.mPositiveBtnTextColor);
        }

        final List<ItemEntry> items = builder.items;
        // The loop index is copied into a final local so each click listener reports its own
        // position.
        for (int i = 0; i < items.size(); i++) {
            final ItemEntry itemEntry = items.get(i);
            final int index = i;

            TextView item = (TextView) LayoutInflater.from(builder.mContext).inflate(R.layout.dialog_item, null);
            item.setText(itemEntry.text);
            item.setTextColor(itemEntry.color);
            mContainer.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemEntry.onItemClickListener) {
                        itemEntry.onItemClickListener.onItemClick(MxBottomDialog.this, itemEntry.text, index);
                    }
                }
            });
            // Dividers go only between items, so three items get two dividers.
            if (i != items.size() - 1) {
                View divider = new View(mDialog.getContext());
                // One pixel tall, not 1 dp, so its thickness does not scale with density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(params);
                divider.setBackgroundResource(R.color.base_text_color_20);
                mContainer.addView(divider);
            }
        }

        // Without positive text, the button and its separating divider are both hidden.
        if (TextUtils.isEmpty(builder.mPositiveBtnText)) {
            mPositiveBtn.setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(builder.mPositiveBtnText);
        }
        // The negative label is always applied, and it defaults to "CANCEL".
        mNegativeBtn.setText(builder.mNegativeBtnText);

        // Attached even when the button is hidden, so it has no effect until the button is
        // visible.
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != builder.mPositiveListener) {
                    builder.mPositiveListener.onClick(MxBottomDialog.this);
                }
            }
        });
        // With no negative listener the sheet closes itself; with one, the listener must dismiss
        // it.
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != builder.mNegativeListener) {
                    builder.mNegativeListener.onClick(MxBottomDialog.this);
                } else {
                    dismiss();
                }
            }
        });

        mDialog.setCancelable(builder.mCancelable);
        mDialog.setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);

        // The window is placed at the bottom with a slide-style animation and a transparent
        // background, so only the inflated layout is visible.
        mDialog.getWindow().setWindowAnimations(R.style.ActionSheetDialogAnimation);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        public static final int INPUT = 2;
        public static final int NORMAL = 1;
        Context mContext;
        List<ItemEntry> items;

        String mTitle = "title";
        String mPositiveBtnText;
        String mNegativeBtnText = "CANCEL";

        /**
         * Unlike MxAlertDialog1, this sheet is cancelable by default, both by back press and by
         * touching outside.
         */
        boolean mCanceledOnTouchOutside = true;
        boolean mCancelable = true;
        int mPositiveBtnTextColor = -1;               //确认按钮颜色
        int mNegativeBtnTextColor = -1;               //取消按钮颜色

        OnClickListener mPositiveListener;
        OnClickListener mNegativeListener;

        public Builder(Context context) {
            this.mContext = context;
            this.items = new ArrayList<>();
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * The order of calls sets both the display order and the position passed to the item
         * listener.
         */
        public Builder addItem(String item, int color, OnItemClickListener listener) {
            ItemEntry entry = new ItemEntry();
            entry.text = item;
            entry.color = color;
            entry.onItemClickListener = listener;
            items.add(entry);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.mPositiveBtnText= text;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int textColor){
            this.mPositiveBtnTextColor = textColor;
            return this;
        }

        public Builder setNegativeButtonColor(int textColor){
            this.mNegativeBtnTextColor = textColor;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.mNegativeBtnText = text;
            this.mNegativeListener = listener;
            return this;
        }

        public MxBottomDialog create() {
            return new MxBottomDialog(this);
        }
    }

    /**
     * Holds one row's label, text color and optional click listener until the dialog is built.
     */
    static class ItemEntry {
        String text;
        int color;
        OnItemClickListener onItemClickListener;
    }

}
