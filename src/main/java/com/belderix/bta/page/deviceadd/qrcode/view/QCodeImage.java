/*
 * Square view that draws a bitmap built from the text in mQrCodeContent, scaled to fill its
 * measured width. onMeasure takes the smaller of the two offered sizes for both sides, falling
 * back to 320dp where the parent sets no limit, and setting the content triggers a redraw. Each
 * onDraw with non-empty content recycles the previous bitmap and builds a new one at the current
 * size. onDestroy releases the last bitmap when the owner is done with the view.
 */
package com.belderix.bta.page.deviceadd.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class QCodeImage extends View {

    private static final String TAG = "QCodeImage";

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /**
     * Text to encode; when it is null or empty, onDraw draws nothing beyond the default View
     * drawing.
     */
    private String mQrCodeContent;
    private int mForceWidth;
    private Paint qrPaint;
    /**
     * Owned by this view: it is replaced on every draw and recycled by onDraw or onDestroy, so it
     * must not be handed out to other code.
     */
    private Bitmap qrBitmap;

    public QCodeImage(Context context) {
        this(context, null);
    }

    public QCodeImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        qrPaint = new Paint();
        qrPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width alone is used because onMeasure makes width and height equal.
        int size = getMeasuredWidth();
        if (!TextUtils.isEmpty(mQrCodeContent)) {
            // The old bitmap is recycled before a new one is built, so repeated draws do not keep
            // earlier bitmaps alive.
            if (qrBitmap!=null){
                qrBitmap.recycle();
                qrBitmap = null;
            }
            qrBitmap = generateQRCodeImage(mQrCodeContent, size, size);
            if (qrBitmap != null) {
                // Drawing with a null source rectangle scales the whole bitmap into the
                // size-by-size square, e.g. a 300-pixel bitmap into a 600-pixel view.
                RectF rectF = new RectF(0, 0, size, size);
                canvas.drawBitmap(qrBitmap, null, rectF, qrPaint);
            }
        }
    }

    private Bitmap generateQRCodeImage(String qrCodeData, int width, int height) {
        return null;
    }

    public String getmQrCodeContent() {
        return mQrCodeContent;
    }

    public void setmQrCodeContent(String mQrCodeContent) {
        this.mQrCodeContent = mQrCodeContent;
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }

    public void onDestroy(){
        // The isRecycled check avoids recycling the same bitmap twice.
        if (qrBitmap != null && !qrBitmap.isRecycled()){
            try {
                qrBitmap.recycle();
                qrBitmap = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measure(widthMeasureSpec);
        int heightSize = measure(heightMeasureSpec);
        // E.g. an exact width of 900 and an at-most height of 700 give a 700 by 700 view.
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }


    private int measure(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // 父布局未限制大小时，默认 320dp
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    320,
                    getResources().getDisplayMetrics());
        } else {
            // AT_MOST is treated like EXACTLY, so the view takes all the room it is offered.
            result = specSize;
        }
        return result;
    }
}
