/*
 * Builds an alert dialog with a message, a horizontal progress bar and a percent label. Setters
 * called before onCreate only store their values in fields; onCreate inflates the view, binds the
 * widgets and replays those values, and after that the setters write straight to the widgets.
 * Progress and maximum changes post a message to progressHandler, which refreshes the label from
 * the bar's current progress. setMessage with a duration also cancels the dialog after the given
 * delay.
 */
package com.realsil.sdk.support.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.realsil.sdk.support.R;

public class RtkProcessDialog extends AlertDialog {
    public ProgressBar progressBar;
    public TextView messageView;
    public TextView progressNumberView;

    public Handler progressHandler;
    public Handler delayHandler;

    /**
     * These three fields hold values set before onCreate and are read only by onCreate.
     */
    public int max;
    public int progress;
    /**
     * True between onStart and onStop, i.e. while the dialog is shown.
     */
    public boolean started;
    public CharSequence message;

    public RtkProcessDialog(Context context) {
        super(context);
    }

    public RtkProcessDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RtkProcessDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A Handler built without a Looper uses the current thread's looper, here the one onCreate
        // runs on.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Update the percent
                int progress = progressBar.getProgress();
                // The label shows the bar's raw progress padded to two places, e.g. progress 7
                // gives " 7%" and 45 gives "45%".
                progressNumberView.setText(String.format("%2d%%", progress));
            }

        };
        delayHandler = new Handler();

        View v = inflater.inflate(R.layout.rtk_horizontal_progress_dialog, null);
        progressBar = v.findViewById(R.id.progress);
        messageView = v.findViewById(R.id.message);
        progressNumberView = v.findViewById(R.id.progress_number);
        setView(v);
        // Only positive stored values are replayed, so a stored 0 has the same effect as never
        // calling the setter.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (message != null) {
            setMessage(message);
        }
        // setView has to run before AlertDialog's own onCreate, which builds the content from the
        // view given to it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            scheduleProgressUpdate();
        } else {
            this.max = max;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // progressBar and messageView are assigned together in onCreate, so checking the bar shows
        // whether the views exist yet.
        if (progressBar != null) {
            messageView.setText(message);
        } else {
            this.message = message;
        }
    }

    /**
     * This is gated on progressBar, like setMax. Before onCreate the value is only stored, and
     * onCreate is the only place a stored value is applied.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            scheduleProgressUpdate();
        } else {
            this.progress = progress;
        }
    }

    private void cancelDialog() {
        cancel();
    }

    /**
     * The text is set or stored, then a cancel runs after duration milliseconds; each call posts
     * its own cancel and earlier ones are not removed.
     */
    public void setMessage(CharSequence message, long duration) {
        setMessage(message);
        // The handler may not exist yet if this is called before onCreate, so one is created here
        // and kept.
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.postDelayed(() -> cancelDialog(), duration);
    }

    public final void scheduleProgressUpdate() {
        // Checking for a pending message means a burst of updates causes only one label refresh;
        // before onCreate the handler is null and nothing is sent.
        if (progressHandler != null && !progressHandler.hasMessages(0)) {
            progressHandler.sendEmptyMessage(0);
        }
    }
}
