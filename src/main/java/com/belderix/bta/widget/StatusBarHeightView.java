/*
 * Creates a LinearLayout sized from the system status bar height. In type 0 it is exactly that
 * tall. In type 1 it pads its top by that height so its children sit below the status bar. init
 * reads the height and the type before measuring uses them.
 */
package com.belderix.bta.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belderix.bta.component.R;

public class StatusBarHeightView extends LinearLayout {
	private int type;
	private int statusBarHeight;
	public StatusBarHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Looks up the platform status_bar_height dimen. On KitKat and later it is used if found;
		// otherwise the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
		}else{
			statusBarHeight = 0;
		}
		if(attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.StatusBarHeightView);
			type = typedArray.getInt(
					R.styleable.StatusBarHeightView_use_type,0);
			typedArray.recycle();
		}
		if(type == 1){//浮动在状态栏上，padding到状态栏高度
			setPadding(getPaddingLeft(),statusBarHeight,getPaddingRight(),getPaddingBottom());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Type 0 ignores the height spec and its children, taking the default width and the status
		// bar height.
		if(type == 0){//只设置高度为状态栏
			int height = statusBarHeight;
			int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			setMeasuredDimension(width, height);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
