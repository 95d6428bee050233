/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.utils) BaseDfuAdapter: the DFU helper base
 * with its callback; states 1024 connected, 2049/2050 disconnecting/disconnected.
 */
package com.realsil.sdk.dfu.utils;

import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

public abstract class BaseDfuAdapter {
    static final int STATE_CONNECTED = 1024;
    static final int STATE_DISCONNECTED = 2050;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected DfuHelperCallback callback;

    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onError(int type, int code) {
        }

        public void onProcessStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo dfuProgressInfo) {
        }
    }

    public boolean initialize(DfuHelperCallback callback) {
        this.callback = callback;
        return true;
    }

    public void abort() {
    }

    public void close() {
        mainHandler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
