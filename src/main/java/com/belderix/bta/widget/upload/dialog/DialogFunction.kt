package com.belderix.bta.widget.upload.dialog

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belderix.bta.widget.dialog.BaseDialogBottom

/**
 * Bottom sheet listing functions (e.g. "album", "camera"); a tap closes it and reports the
 * position and text of the chosen one. The defaults give the no-argument constructor that the
 * fragment manager uses when it re-creates the sheet; that one lists nothing.
 */
class DialogFunction(
    private val functions: List<String> = emptyList(),
    private val onClicked: (Int, String) -> Unit = { _, _ -> }
) : BaseDialogBottom() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        functions.forEachIndexed { index, text ->
            val item = TextView(context)
            item.text = text
            item.gravity = Gravity.CENTER
            item.setTextColor(Color.BLACK)
            item.setPadding(pad, pad, pad, pad)
            item.setOnClickListener {
                dismiss()
                onClicked(index, text)
            }
            root.addView(item)
        }
        return root
    }
}
