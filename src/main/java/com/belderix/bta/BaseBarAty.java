package com.belderix.bta;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.belderix.bta.utils.view.nav.MxUINavigationBar;

/**
 * Activity with a title bar of its own: the layout given to setContentView goes below a
 * MxUINavigationBar whose title is getCusTitle(). clContent is the page's root, bar included.
 */
public abstract class BaseBarAty extends BaseActivity {

    protected ConstraintLayout clContent;
    protected MxUINavigationBar mNavigationBar;

    protected abstract String getCusTitle();

    @Override
    public void setContentView(int layoutResID) {
        View content = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setContentView(content);
    }

    @Override
    public void setContentView(View view) {
        clContent = new ConstraintLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        mNavigationBar = new MxUINavigationBar(this);
        mNavigationBar.setBackgroundColor(ContextCompat.getColor(this, R.color.black_1));
        mNavigationBar.setTextColor(Color.WHITE);
        mNavigationBar.setDisplayDividerEnable(false);
        column.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        clContent.addView(column, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(clContent);
    }

    /**
     * Shows getCusTitle() in the bar; back closes the page when showBack is true.
     */
    @Override
    protected void initAppBar(boolean showBack) {
        if (mNavigationBar != null) {
            mNavigationBar.setTitle(getCusTitle());
            setNavigationBack(mNavigationBar);
        }
        super.initAppBar(showBack);
    }
}
