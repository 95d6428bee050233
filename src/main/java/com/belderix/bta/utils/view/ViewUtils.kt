package com.belderix.bta.utils.view

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText

object ViewUtils {

    /**
     * Shows (show = true) or hides the password typed in editText, keeping the cursor at the end.
     */
    fun setPassword(editText: EditText, show: Boolean) {
        editText.transformationMethod = if (show) HideReturnsTransformationMethod.getInstance()
        else PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.text.length)
    }
}
