/*
 * Draws a vertical index strip of letters, one per equal slot down its height, and reports the
 * letter under the finger while the user presses or drags. setSortLetter supplies the letters.
 * dispatchTouchEvent maps the touch's y position to a slot, calls the
 * OnTouchingLetterChangedListener when the slot changes, and redraws. Static helpers convert
 * between dp and px and sort DeviceData entries by sortLetters, dropping entries with the same
 * letters.
 */
package com.belderix.bta.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.page.device.add.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LetterListView extends View {
	OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	String[] sortLetters;
	/**
	 * Index of the letter under the finger, or -1 when no touch is in progress.
	 */
	int choose = -1;
	Paint paint = new Paint();
	boolean showBkg = false;

    /**
     * Holds a colour resource id, not a colour value, because onDraw resolves it with
     * getResources().getColor. setTextColor must be given an id too.
     */
    private int textcolor = R.color.deviceadd_color_FFFFFF;

    public LetterListView(Context context) {
		super(context);
	}

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextColor(int textcolor){
	    this.textcolor = textcolor;
	    invalidate();
    }

    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sortLetters != null && sortLetters.length > 0) {
			int height = getHeight();
			int width = getWidth();
			// Integer division sets the slot size. A 520 px strip with 26 letters gives 20 px
			// slots, and letter i sits on the bottom of its slot, so i = 3 is drawn at y = 80.
			int singleHeight = height / sortLetters.length;
			for (int i = 0; i < sortLetters.length; i++) {
				paint.setColor(getResources().getColor(textcolor));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);
				// The chosen letter gets fake bold, but its colour is the same as the others.
				if (i == choose) {
                    paint.setColor(getResources().getColor(textcolor));
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(dip2px(getContext(),11));
				float xPos = width/2 - paint.measureText(sortLetters[i])/2;
				float yPos = singleHeight * i + singleHeight;
				// "I" is narrow, so it is shifted right by its width divided by 2.5, beyond plain
				// centring.
				if("I".equalsIgnoreCase(sortLetters[i])){
					float itemXPos = paint.measureText(sortLetters[i]);
					canvas.drawText(sortLetters[i], xPos+itemXPos/2.5f, yPos, paint);
					// reset clears colour, size and bold, which is why every paint property is set
					// again at the top of each pass.
					paint.reset();
				}else{
					canvas.drawText(sortLetters[i], xPos, yPos, paint);
					paint.reset();
				}
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round. Example: 11 dp at density 2.75 gives 30.75, so 30
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (sortLetters != null && sortLetters.length > 0) {
			final int action = event.getAction();
			final float y = event.getY();
			final int oldChoose = choose;
			final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
			// Slot under the finger: y = 130 on a 520 px strip of 26 letters gives 6.5, truncated
			// to 6. Touches outside the strip give indexes that fail the range check below.
			final int c = (int) (y / getHeight() * sortLetters.length);

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				showBkg = true;
				// The choice changes only when a listener is set and the slot is new and in range,
				// so without a listener choose stays -1.
				if (oldChoose != c && listener != null) {
					if (c >= 0 && c < sortLetters.length) {
						listener.onTouchingLetterChanged(sortLetters[c]);
						choose = c;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (oldChoose != c && listener != null) {
					if (c >= 0 && c < sortLetters.length) {
						listener.onTouchingLetterChanged(sortLetters[c]);
						choose = c;
						invalidate();
					}
				}
				break;
			// Releasing clears the highlight. Other actions pass through with no change.
			case MotionEvent.ACTION_UP:
				showBkg = false;
				choose = -1;
				invalidate();
				break;
			}
		}else{
			return super.dispatchTouchEvent(event);
		}
		// Returns true for every event once letters are set, so the strip keeps the whole gesture.
		// With no letters it behaves like a plain view.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public void setSortLetter(String[] letters) {
		sortLetters = letters;
		requestLayout();
		invalidate();
	}


	public static ArrayList<DeviceData> removeDuplicateUser(List<DeviceData> userList) {
		// TreeSet keeps one entry per comparator-equal key, so DeviceData with the same
		// sortLetters collapse to the first one added. "#" sorts first and "@" last. A pair where
		// either side is "#" or "@" never compares as 0, so every "#" and "@" entry is kept.
		Set<DeviceData> set = new TreeSet<DeviceData>(new Comparator<DeviceData>() {
			@Override
			public int compare(DeviceData a, DeviceData b) {
				{
					if((a.sortLetters.equals("@") || b.sortLetters.equals("#"))){
						return 1;
					}
					else if(a.sortLetters.equals("#") || b.sortLetters.equals("@")){
						return -1;
					}
					else{
						return a.sortLetters.compareTo(b.sortLetters);

					}
				}
			}
		});
		set.addAll(userList);
		// The result is a new list in the set's sort order.
		return new ArrayList<DeviceData>(set);
	}


	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
