/*
 * Base for preference screens. It holds a lazily loaded default SharedPreferences, typed get and
 * set helpers, one reusable Toast, and SummaryListener. SummaryListener rewrites a preference
 * summary by putting the current value in place of "{v}". Subclasses create one SummaryListener
 * per key after their preferences exist. It captures the summary template once, applies the
 * current value, then sends later changes through handlePreferenceChange, which a subclass can
 * override to reject them. The fragment is registered for shared-preference change events from
 * onStart to onStop.
 */
package com.realsil.sdk.support.settings;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.realsil.sdk.core.logger.ZLogger;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * One Toast shared by every show method, so a new message replaces the shown text instead of
     * stacking. Its duration is fixed by whichever method creates it first.
     */
    public Toast toast;
    /**
     * Default SharedPreferences, filled in lazily by getEditor or loadPreferences.
     */
    public SharedPreferences preferences;

    public class SummaryListener implements Preference.OnPreferenceChangeListener {

        /**
         * Summary template captured at construction. It stays null when the key is not found.
         */
        public String summary = null;

        /**
         * Must run after the preferences are inflated. Otherwise findPreference gives null and no
         * listener is attached.
         */
        public SummaryListener(String key) {
            //noinspection ConstantConditions
            Preference pref = findPreference(key);
            if (pref == null) {
                return;
            }

            // The template is saved before the first onPreferenceChange call overwrites the
            // summary, so "{v}" stays available for later substitutions.
            summary = pref.getSummary() != null ? pref.getSummary().toString() : "";

            //noinspection StatementWithEmptyBody
            if (EditTextPreference.class.isInstance(pref)) {
                // Text preferences show their text. List preferences show the entry label rather
                // than the stored value: for example, template "Level: {v}" with entry "Verbose"
                // gives "Level: Verbose".
                onPreferenceChange(pref, ((EditTextPreference) pref).getText());
            } else if (ListPreference.class.isInstance(pref)) {
                onPreferenceChange(pref, ((ListPreference) pref).getEntry());
            } else {
                // Other preference types only log here; they get no initial substitution, but they
                // still get the listener.
                ZLogger.d("不支持的Preference类型");
            }

            pref.setOnPreferenceChangeListener(this);
        }

        public boolean onPreferenceChange(Preference pref, Object value) {
            ZLogger.v("onPreferenceChange >>" + (null == value ? "" : value.toString()));

            // Returning false rejects the change, so the stored value and the summary stay as they
            // were.
            if (!handlePreferenceChange(pref, value)) {
                return false;
            }

            if (EditTextPreference.class.isInstance(pref)) {
                // do nothing
            }

            // A null value is replaced by an empty string.
            pref.setSummary(summary.replace("{v}", null != value ? value.toString() : ""));
            return true;
        }
    }

    /**
     * Hook for subclasses to validate or act on a change. By default every change is accepted.
     */
    public boolean handlePreferenceChange(Preference pref, Object value) {
        return true;
    }

    /**
     * Unlike loadPreferences, this does not check getContext(), so the fragment is expected to be
     * attached.
     */
    public final SharedPreferences.Editor getEditor() {
        // preferences is set on first use, by a read or a write.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return preferences.edit();
    }

    /**
     * Returns null while the fragment is detached and nothing is loaded yet; the readers below
     * then return their defaults.
     */
    private SharedPreferences loadPreferences() {
        if (preferences == null && getContext() != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return preferences;
    }

    public void set(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The int setter writes with commit, which is synchronous. The other setters and clear use
     * apply.
     */
    public void set(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.commit();
    }

    public void set(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.apply();
    }

    public void set(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Clears every key in the default preferences file, not only the keys of this screen.
     */
    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.apply();
    }

    public boolean contains(String key) {
        // Short-circuits on null, so preferences is read only after loadPreferences has set it.
        return null != loadPreferences() && preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (loadPreferences() == null) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        if (loadPreferences() == null) {
            return defValue;
        }
        return preferences.getInt(key, defValue);
    }

    public Long getLong(String key, Long defValue) {
        if (loadPreferences() == null) {
            return defValue;
        }
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        if (loadPreferences() == null) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so change callbacks arrive only while the
        // fragment is started; the two calls must stay paired.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    public void showLongToast(final int resid) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        }
        toast.setText(resid);
        toast.show();
    }

    public void showShortToast(final int resid) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(resid);
        toast.show();
    }

    /**
     * Creates the toast with the message when none exists yet; otherwise it reuses the existing
     * one and its duration.
     */
    public void showToast(final int resid) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resid);
        }
        toast.show();
    }

    public void showLongToast(final String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        }
        toast.setText(msg);
        toast.show();
    }

    public void showShortToast(final String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    public void showToast(final String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
