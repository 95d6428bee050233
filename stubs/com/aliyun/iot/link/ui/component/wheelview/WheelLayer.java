/* Stand-in for the Living SDK UI kit's wheel decoration interface com.aliyun.iot.link.ui.component.wheelview.WheelLayer. */
package com.aliyun.iot.link.ui.component.wheelview;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface WheelLayer {
    /** Draws over the wheel; rect is the wheel's bounds, its centre line is the selected row. */
    void onDraw(ILopWheelView wheelView, Canvas canvas, Rect rect);
}
