/*
 * Binds the placeholder row shown when a scene group has no entries. It picks the prompt string
 * from the group id of an EmptyData item. Clicks on the add view go to the BaseViewHolder listener
 * together with the bound data. setScrollRange resizes the row independently of update.
 */
package com.belderix.bta.page.scene.intelligence.viewholder;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.page.scene.base.BaseViewHolder;
import com.belderix.bta.page.scene.intelligence.data.EmptyData;
import com.belderix.bta.scene.R;

import java.io.Serializable;

public class EmptyViewHolder extends BaseViewHolder {
    private static final String TAG = "EmptyViewHolder";

    View item;

    TextView plsAddTextView;

    View addView;

    Rect itemViewRect = new Rect();

    public EmptyViewHolder(View itemView) {
        super(itemView);
        item = itemView;
        plsAddTextView = itemView.findViewById(R.id.intelligence_empty_scene);
        addView = itemView.findViewById(R.id.intelligence_add_scene);
        // The add view is looked up as optional; when the layout lacks it, no click handler is
        // attached.
        if (addView != null) {
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mData is read when the click happens, not when the listener is built, so the
                    // listener receives whatever the holder holds at tap time.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, mData);
                    }
                }
            });
        }
    }

    private Drawable tint(int t) {
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);
        Drawable drawable = ContextCompat.getDrawable(AApplication.getInstance(), t);
        drawable = IlopCommon.tintDrawable(drawable, color);
        return drawable;
    }

    /**
     * Replaces the row's layout params instead of editing them, so any other margins return to
     * zero; for example, a value of 120 leaves a 120-pixel gap below a row that fills its parent.
     */
    public void setScrollRange(int value) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        params.bottomMargin = value;
        item.setLayoutParams(params);
    }

    @Override
    public void update(Serializable data, int position) {
        super.update(data, position);

        if (data instanceof EmptyData) {
            // The scene prompt is the default, so any group id other than "1", including null,
            // shows the same text as "0".
            int s = R.string.intelligence_no_scene_pls_add;
            int empty_default = R.drawable.scene_empty_default;
            EmptyData emptyData = (EmptyData)data;
            // "1" 为自动化分组, "0" 为场景分组
            if ("1".equals(emptyData.groupId)) {
                s = R.string.intelligence_no_autoscene_pld_add;
            } else if ("0".equals(emptyData.groupId)) {
                s = R.string.intelligence_no_scene_pls_add;
            }

            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final values, and s is reassigned above.
            final int finalTvId = s;
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // findViewById returns null when the layout has no such view, so the text is
                    // set only when it was found.
                    if (plsAddTextView != null) {
                        plsAddTextView.setText(finalTvId);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_empty_scene;
    }
}
