package com.belderix.bta.page.scene.condition.atmosphere;

import android.os.Handler;
import android.os.Looper;

/**
 * Debounces search input: the listener gets a keyword only once no newer one has been given for
 * DELAY ms.
 */
public class OptionSearch {
    private static final long DELAY = 500;

    private final Handler mHandler;
    private IFinishListener mListener;

    public OptionSearch(Looper looper) {
        mHandler = new Handler(looper);
    }

    public void setListener(IFinishListener listener) {
        mListener = listener;
    }

    public void optionSearch(final String keyword) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.getKeyword(keyword);
                }
            }
        }, DELAY);
    }

    /**
     * Drops the pending keyword, if any.
     */
    public void reoveHandler() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface IFinishListener {
        void getKeyword(String keyword);
    }
}
