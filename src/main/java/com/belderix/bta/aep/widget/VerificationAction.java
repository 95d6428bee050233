package com.belderix.bta.aep.widget;

/**
 * What a verification code input offers.
 */
public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        /**
         * The code text changed.
         */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /**
         * All digits of the code are entered.
         */
        void onInputCompleted(CharSequence s);
    }
}
