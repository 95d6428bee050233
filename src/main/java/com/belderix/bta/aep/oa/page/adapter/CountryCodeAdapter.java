/*
 * Adapts a list of CountrySort entries to ListView rows built in code rather than from a layout
 * file. Each recycled view carries its Holder in its tag, so the child views are created once per
 * view and only refilled in getView. getView shows a row's letter header only where the letter
 * changes from the row above. getPositionForSection lets an index bar jump to the first row of a
 * letter.
 */
package com.belderix.bta.aep.oa.page.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.model.CountrySort;

import java.util.List;

/**
 * Rows of the dialling code list: a section letter above the first country of each letter, then
 * the country name and "+code". The login entrance draws light text on the dark page.
 */
public class CountryCodeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<CountrySort> mList;
    private final boolean mLight;

    public CountryCodeAdapter(Context context, List<CountrySort> list, String entrance) {
        this.mContext = context;
        this.mList = list;
        // A null entrance or any value other than "login", with case ignored, gives black text.
        this.mLight = "login".equalsIgnoreCase(entrance);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when rows are inserted or removed.
        return position;
    }

    /**
     * Position of the first row of the sorted body whose section letter starts with section, or
     * -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String letters = mList.get(i).sortLetters;
            // section is compared as a char code, e.g. 66 ('B') matches a row whose letters start
            // with "b" once upper-cased; rows with null or empty letters are passed over.
            if (letters != null && !letters.isEmpty() && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Text colour is set once when the holder is made, which is enough since mLight cannot
            // change after construction.
            holder = new Holder(mContext, mLight ? Color.WHITE : Color.BLACK);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CountrySort country = mList.get(position);
        String letter = country.sortLetters;
        // A header shows on row 0 and wherever the letter differs from the row above, e.g. letters
        // A, A, B give headers on rows 0 and 2; a null letter hides the header.
        boolean first = position == 0 || letter == null || !letter.equals(mList.get(position - 1).sortLetters);
        holder.letter.setVisibility(first && letter != null ? View.VISIBLE : View.GONE);
        holder.letter.setText(letter);
        holder.name.setText(country.displayName);
        // The code is shown with a leading plus, e.g. 44 becomes "+44".
        holder.code.setText("+" + country.code);
        return convertView;
    }

    private static final class Holder {
        final LinearLayout root;
        final TextView letter;
        final TextView name;
        final TextView code;

        Holder(Context context, int textColor) {
            // 16 dp converted to pixels for this screen's density; the letter header uses half of
            // it above and below.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            letter = new TextView(context);
            letter.setPadding(pad, pad / 2, pad, pad / 2);
            letter.setTextColor(Color.GRAY);
            root.addView(letter);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            name = new TextView(context);
            name.setTextColor(textColor);
            // Zero width with weight 1 lets the name take all the width left over after the code.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            code = new TextView(context);
            code.setTextColor(textColor);
            row.addView(code);
            root.addView(row);
        }
    }
}
