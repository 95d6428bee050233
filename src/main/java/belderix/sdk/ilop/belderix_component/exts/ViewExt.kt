package belderix.sdk.ilop.belderix_component.exts

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.TextView

/**
 * Click listener that ignores a second click within 500 ms.
 */
fun View.onClick(action: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= 500) {
            last = now
            action(it)
        }
    }
}

/**
 * Draws the text with an outline of the given width, making it look bolder.
 */
fun TextView.setStroke(width: Float) {
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = width
    invalidate()
}

/**
 * An endless one-turn-per-second rotation of this view, not yet started.
 */
fun View.rotation(): ObjectAnimator =
    ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

/**
 * Calls action with the new text after every change.
 */
fun EditText.textAfterChanged(action: (String?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            action(s?.toString())
        }
    })
}
