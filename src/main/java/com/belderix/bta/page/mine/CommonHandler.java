/*
 * Handler that forwards each message to a MessageHandler held only through a WeakReference, so a
 * queued message does not keep the receiver reachable. Once the receiver has been collected,
 * incoming messages are dropped silently.
 */
package com.belderix.bta.page.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CommonHandler extends Handler {

    private WeakReference<MessageHandler> mMessageHandler;

    public CommonHandler(MessageHandler messageHandler) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so that thread
        // must already have one.
        super();
        mMessageHandler = new WeakReference<MessageHandler>(messageHandler);
    }

    public CommonHandler(Looper looper, MessageHandler messageHandler) {
        super(looper);
        mMessageHandler = new WeakReference<MessageHandler>(messageHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler messageHandler = mMessageHandler.get();
        if (messageHandler != null) {
            messageHandler.handleMessage(msg);
        }
    }


    public interface MessageHandler{
        void handleMessage(Message msg);
    }
}
