/*
 * Bottom dialog that fills a shared common layout with caller-supplied title, content and button
 * labels, and forwards button taps to a DialogCallback. onCreateView inflates the layout and binds
 * the four text views, and onViewCreated runs after it, so the lateinit fields are set before
 * texts and listeners are applied. A null constructor argument leaves the layout's own text in
 * place. The dialog does not close itself on a tap; the callback receives this fragment and
 * decides what to do with it.
 */
package com.belderix.bta.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belderix.bta.component.R

class DialogBottomComment(private val title: String? = null,
                          private val content: String? = null,
                          private val cancelText: String? = null,
                          private val ensureText: String? = null,
                          private val callback: DialogCallback) : BaseDialogBottom() {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvEnsure: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_common, container, false)

        tvTitle = view.findViewById(R.id.tv_dialog_common_title)
        tvContent = view.findViewById(R.id.tv_dialog_common_content)
        tvCancel = view.findViewById(R.id.tv_dialog_common_cancel)
        tvEnsure = view.findViewById(R.id.tv_dialog_common_ensure)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title?.let {
            tvTitle.text = it
        }

        content?.let {
            tvContent.text = it
        }

        cancelText?.let {
            tvCancel.text = it
        }

        ensureText?.let {
            tvEnsure.text = it
        }

        tvCancel.setOnClickListener {
            callback.onCancel(this)
        }

        tvEnsure.setOnClickListener {
            callback.onEnsure(this)
        }
    }
}
