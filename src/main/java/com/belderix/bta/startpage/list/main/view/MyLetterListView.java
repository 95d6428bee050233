package com.belderix.bta.startpage.list.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belderix.bta.module.view.LetterListView;

/**
 * The letter index bar of the country list: LetterListView with the letters "#" and A to Z.
 */
public class MyLetterListView extends LetterListView {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public MyLetterListView(Context context) {
        super(context);
        setSortLetter(LETTERS);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSortLetter(LETTERS);
    }
}
