/*
 * A ListPreference whose summary is its summary template with "{v}" replaced by the label of the
 * selected entry.
 */
package com.realsil.sdk.support.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class RtkListPreference extends ListPreference {

    public String summaryText = null;

    public RtkListPreference(Context context) {
        super(context);
    }

    public RtkListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence e = getEntry();
        CharSequence s = super.getSummary();
        // Gives null until both an entry is selected and a template exists.
        if (s == null || e == null) {
            return null;
        }
        summaryText = s.toString();
        return summaryText.replace("{v}", e);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Notifies listeners so the summary is redrawn after each value change.
        notifyChanged();
    }
}
