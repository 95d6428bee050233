/*
 * Shows a dialog of 32 hex fields for a key that is kept as one hex string in preferences, and
 * writes the joined input back when the dialog is confirmed. The stored string lives in value.
 * onSetInitialValue loads it from storage or from the default, and onCreateDialogView binds the
 * fields and fills them through updateKeyViews. onDialogClosed joins the fields with
 * getInputString and passes the result to setValue, which persists it and notifies dependents. The
 * field references are set only in onCreateDialogView, so updateKeyViews and getInputString need
 * it to have run first.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.Context
import android.preference.DialogPreference
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.core.utility.DataConverter
import com.realsil.sdk.dfu.support.R

/**
 * Dialog preference that edits a 32-byte AES key as hex, one field per byte.
 */
class EncryptPreference(con:Context, attrs: AttributeSet) : DialogPreference(con, attrs) {

    /**
     * False until the first setValue call; it makes that first call persist even when the string
     * equals the current one, such as null against null.
     */
    private var valueSet = false
    /**
     * Hex string of the key as stored; the fields change it only on a confirmed close, so between
     * edits and OK it still holds the old key.
     */
    private var value: String? = null

    /**
     * Fields for bytes 0 to 31 in order; they stay null until onCreateDialogView binds them, and
     * every later use dereferences them with !!.
     */
    private var keyField0: EditText? = null
    private var keyField1: EditText? = null
    private var keyField2: EditText? = null
    private var keyField3: EditText? = null
    private var keyField4: EditText? = null
    private var keyField5: EditText? = null
    private var keyField6: EditText? = null
    private var keyField7: EditText? = null
    private var keyField8: EditText? = null
    private var keyField9: EditText? = null
    private var keyField10: EditText? = null
    private var keyField11: EditText? = null
    private var keyField12: EditText? = null
    private var keyField13: EditText? = null
    private var keyField14: EditText? = null
    private var keyField15: EditText? = null
    private var keyField16: EditText? = null
    private var keyField17: EditText? = null
    private var keyField18: EditText? = null
    private var keyField19: EditText? = null
    private var keyField20: EditText? = null
    private var keyField21: EditText? = null
    private var keyField22: EditText? = null
    private var keyField23: EditText? = null
    private var keyField24: EditText? = null
    private var keyField25: EditText? = null
    private var keyField26: EditText? = null
    private var keyField27: EditText? = null
    private var keyField28: EditText? = null
    private var keyField29: EditText? = null
    private var keyField30: EditText? = null
    private var keyField31: EditText? = null

    private val context:Context = con

    init {
        ZLogger.v("mValue:$value")
    }

    fun updateKeyViews() {
        // The local value shadows the field and holds the bytes parsed from the stored hex string.
        val value = DataConverter.hex2Bytes(value)
        // A null parse or fewer than 32 bytes returns without touching the fields, so they keep
        // their inflated content; bytes past index 31 are ignored.
        if (value == null ||value.size < 32) {
            ZLogger.w("KEY lenght invalid")
            return
        }
        ZLogger.v("getDfuAesKey")
        // %02X prints each byte as two upper-case hex digits, with negative bytes taken as
        // unsigned: 10 gives 0A and -86 gives AA.
        keyField0!!.setText(String.format("%02X", value[0]))
        keyField1!!.setText(String.format("%02X", value[1]))
        keyField2!!.setText(String.format("%02X", value[2]))
        keyField3!!.setText(String.format("%02X", value[3]))
        keyField4!!.setText(String.format("%02X", value[4]))
        keyField5!!.setText(String.format("%02X", value[5]))
        keyField6!!.setText(String.format("%02X", value[6]))
        keyField7!!.setText(String.format("%02X", value[7]))
        keyField8!!.setText(String.format("%02X", value[8]))
        keyField9!!.setText(String.format("%02X", value[9]))
        keyField10!!.setText(String.format("%02X", value[10]))
        keyField11!!.setText(String.format("%02X", value[11]))
        keyField12!!.setText(String.format("%02X", value[12]))
        keyField13!!.setText(String.format("%02X", value[13]))
        keyField14!!.setText(String.format("%02X", value[14]))
        keyField15!!.setText(String.format("%02X", value[15]))
        keyField16!!.setText(String.format("%02X", value[16]))
        keyField17!!.setText(String.format("%02X", value[17]))
        keyField18!!.setText(String.format("%02X", value[18]))
        keyField19!!.setText(String.format("%02X", value[19]))
        keyField20!!.setText(String.format("%02X", value[20]))
        keyField21!!.setText(String.format("%02X", value[21]))
        keyField22!!.setText(String.format("%02X", value[22]))
        keyField23!!.setText(String.format("%02X", value[23]))
        keyField24!!.setText(String.format("%02X", value[24]))
        keyField25!!.setText(String.format("%02X", value[25]))
        keyField26!!.setText(String.format("%02X", value[26]))
        keyField27!!.setText(String.format("%02X", value[27]))
        keyField28!!.setText(String.format("%02X", value[28]))
        keyField29!!.setText(String.format("%02X", value[29]))
        keyField30!!.setText(String.format("%02X", value[30]))
        keyField31!!.setText(String.format("%02X", value[31]))
    }

    /**
     * Joins the 32 field texts in field order exactly as typed, with no padding, trimming or hex
     * check; a field holding only A adds one character, so every later byte moves by one digit in
     * the result.
     */
    fun getInputString():String {
        val sb = java.lang.StringBuilder()
        sb.append(keyField0!!.text.toString())
        sb.append(keyField1!!.text.toString())
        sb.append(keyField2!!.text.toString())
        sb.append(keyField3!!.text.toString())
        sb.append(keyField4!!.text.toString())
        sb.append(keyField5!!.text.toString())
        sb.append(keyField6!!.text.toString())
        sb.append(keyField7!!.text.toString())
        sb.append(keyField8!!.text.toString())
        sb.append(keyField9!!.text.toString())
        sb.append(keyField10!!.text.toString())
        sb.append(keyField11!!.text.toString())
        sb.append(keyField12!!.text.toString())
        sb.append(keyField13!!.text.toString())
        sb.append(keyField14!!.text.toString())
        sb.append(keyField15!!.text.toString())
        sb.append(keyField16!!.text.toString())
        sb.append(keyField17!!.text.toString())
        sb.append(keyField18!!.text.toString())
        sb.append(keyField19!!.text.toString())
        sb.append(keyField20!!.text.toString())
        sb.append(keyField21!!.text.toString())
        sb.append(keyField22!!.text.toString())
        sb.append(keyField23!!.text.toString())
        sb.append(keyField24!!.text.toString())
        sb.append(keyField25!!.text.toString())
        sb.append(keyField26!!.text.toString())
        sb.append(keyField27!!.text.toString())
        sb.append(keyField28!!.text.toString())
        sb.append(keyField29!!.text.toString())
        sb.append(keyField30!!.text.toString())
        sb.append(keyField31!!.text.toString())
        return sb.toString()
    }

    /**
     * Returns the stored string, not what the fields currently show.
     */
    fun getValue(): String? {
        return value
    }

    override fun onCreateDialogView(): View {
        // Inflates with no parent, so the dialog that asked for this view attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.settings_aes_key, null)
        keyField0 = view.findViewById(R.id.key0)
        keyField1 = view.findViewById(R.id.key1)
        keyField2 = view.findViewById(R.id.key2)
        keyField3 = view.findViewById(R.id.key3)
        keyField4 = view.findViewById(R.id.key4)
        keyField5 = view.findViewById(R.id.key5)
        keyField6 = view.findViewById(R.id.key6)
        keyField7 = view.findViewById(R.id.key7)
        keyField8 = view.findViewById(R.id.key8)
        keyField9 = view.findViewById(R.id.key9)
        keyField10 = view.findViewById(R.id.key10)
        keyField11 = view.findViewById(R.id.key11)
        keyField12 = view.findViewById(R.id.key12)
        keyField13 = view.findViewById(R.id.key13)
        keyField14 = view.findViewById(R.id.key14)
        keyField15 = view.findViewById(R.id.key15)
        keyField16 = view.findViewById(R.id.key16)
        keyField17 = view.findViewById(R.id.key17)
        keyField18 = view.findViewById(R.id.key18)
        keyField19 = view.findViewById(R.id.key19)
        keyField20 = view.findViewById(R.id.key20)
        keyField21 = view.findViewById(R.id.key21)
        keyField22 = view.findViewById(R.id.key22)
        keyField23 = view.findViewById(R.id.key23)
        keyField24 = view.findViewById(R.id.key24)
        keyField25 = view.findViewById(R.id.key25)
        keyField26 = view.findViewById(R.id.key26)
        keyField27 = view.findViewById(R.id.key27)
        keyField28 = view.findViewById(R.id.key28)
        keyField29 = view.findViewById(R.id.key29)
        keyField30 = view.findViewById(R.id.key30)
        keyField31 = view.findViewById(R.id.key31)
        // Filling must follow the binding above, because updateKeyViews dereferences every field
        // with !!.
        updateKeyViews()
        keyField0!!.requestFocus()
        // Puts the cursor after the first field's text, so typing appends to the digits already
        // shown there.
        keyField0!!.setSelection(keyField0!!.text.length)
        return view
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        ZLogger.v("onSetInitialValue, positiveResult=$positiveResult")
        // Only a positive close reads the fields; a cancel keeps the stored string as it was.
        if (positiveResult) {
            val value = getInputString()
            // The listener can veto the new string; on false, neither value nor storage changes.
            if (callChangeListener(value)) {
                ZLogger.d("callChangeListener success")
                setValue(value)
            } else {
                ZLogger.w("callChangeListener failed")
            }
        }
        // The superclass call runs for both confirm and cancel, after any store.
        super.onDialogClosed(positiveResult)
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        ZLogger.v("onSetInitialValue, restoreValue=$restorePersistedValue")
        // When restoring, the current value is the fallback if nothing is persisted for this
        // preference; otherwise the default is cast to String. Either way the result goes through
        // setValue, whose first call always persists.
        setValue(if (restorePersistedValue) getPersistedString(this.value) else defaultValue as String)
    }

    fun setValue(value: String?) {
        var changed = false
        // TextUtils.equals treats two nulls as equal, so going from null to null counts as
        // unchanged.
        if (!TextUtils.equals(this.value, value)) {
            changed = true
        }
        // An unchanged string is still stored on the first call, so the initial value reaches
        // storage once.
        if (changed || !valueSet) {
            this.value = value
            valueSet = true
            persistString(value)
            // Dependents and this preference's own display are told only of a real change, not of
            // the first unchanged store.
            if (changed) {
                // Passes whatever shouldDisableDependents reports for the new state on to the
                // dependent preferences.
                val isDependency = shouldDisableDependents()
                notifyDependencyChange(isDependency)
                notifyChanged()
            }
        }
    }
}
