/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode) ZBarView: the ZBar-backed scanner view;
 * without a camera it shows nothing and reports nothing.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {
    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
