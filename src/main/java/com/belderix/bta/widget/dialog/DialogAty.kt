/*
 * Shows a dialog-styled screen whose title, body and two button labels come from optional string
 * intent extras, keeping the layout's text when an extra is absent. Either button posts an
 * OAEventMessage on the default EventBus, with success true for ensure and false for cancel, and
 * then closes the activity, so a caller learns the choice only by subscribing to that message.
 */
package com.belderix.bta.widget.dialog

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belderix.bta.component.R
import com.belderix.bta.event.OAEventMessage
import org.greenrobot.eventbus.EventBus

class DialogAty : AppCompatActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvEnsure: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.aty_dialog)

        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvCancel = findViewById(R.id.tv_cancel)
        tvEnsure = findViewById(R.id.tv_ensure)

        intent.getStringExtra("title")?.let {
            tvTitle.text = it
        }

        intent.getStringExtra("content")?.let {
            tvContent.text = it
        }

        intent.getStringExtra("cancelText")?.let {
            tvCancel.text = it
        }

        intent.getStringExtra("ensureText")?.let {
            tvEnsure.text = it
        }

        tvCancel.setOnClickListener {
            mFinish(false)
        }

        tvEnsure.setOnClickListener {
            mFinish(true)
        }
    }

    private fun mFinish(isContinue: Boolean) {

        // The type string is fixed, so subscribers must match on it to tell this dialog's result
        // apart from other messages.
        val message = OAEventMessage().apply {
            success = isContinue
            type = "FISH_LOGOUT_OTHER1"
        }

        EventBus.getDefault().post(message)

        finish()
    }
}
