/*
 * Handler that forwards each message to a MessageHandler held only through a WeakReference, so a
 * pending message does not keep that target alive. Once the target has been collected, messages
 * are silently dropped. The constructors differ only in using the current thread's looper or a
 * given one.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CommonHandler extends Handler {
    private WeakReference<MessageHandler> mMessageHandler;

    public CommonHandler(MessageHandler handler) {
        mMessageHandler = new WeakReference<>(handler);
    }

    public CommonHandler(Looper looper,MessageHandler handler) {
        super(looper);
        mMessageHandler = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler handler = mMessageHandler.get();
        if (handler != null) handler.handleMessage(msg);
    }

    public interface MessageHandler {
        void handleMessage(Message message);
    }
}
