/*
 * A text view that draws its text underlined and anti-aliased.
 */
package com.belderix.bta.startpage.list.main.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Underlined text, used as a link ("locate again").
 */
public class LineTextView extends AppCompatTextView {

    public LineTextView(Context context) {
        // Delegates so that both constructors get the same paint setup.
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR-ing the flag keeps the paint's existing flags and only adds underlining.
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getPaint().setAntiAlias(true);
    }
}
