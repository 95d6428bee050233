/* Stand-in for the Living SDK UI kit's com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer: a top-to-bottom gradient over the wheel. */
package com.aliyun.iot.link.ui.component.wheelview;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class WheelMaskLayer implements WheelLayer {
    private final int[] colors;
    private final float[] positions;
    private final Paint paint = new Paint();
    private int shaderHeight = -1;

    public WheelMaskLayer(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    @Override
    public void onDraw(ILopWheelView wheelView, Canvas canvas, Rect rect) {
        if (shaderHeight != rect.height()) {
            shaderHeight = rect.height();
            paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, colors, positions, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(rect, paint);
    }
}
