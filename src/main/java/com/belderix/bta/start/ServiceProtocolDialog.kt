/*
 * Shows a centered modal with the agreement text and two buttons. onCreateView inflates the
 * layout, onViewCreated binds the three TextViews, and initAgreement wires the buttons and fills
 * the text. In that text, the service protocol and privacy policy phrases are colored, enlarged
 * and made clickable, and each routes to the same in-app protocol page with a different title and
 * INTENT_URL_TYPE. Both buttons report to the optional AgreeInf, but only agree dismisses the
 * dialog. onStart sizes the window to full width and transparent, and turns off cancelling by
 * outside touch.
 */
package com.belderix.bta.start

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.alibaba.sdk.android.openaccount.util.CommonUtils
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.R
import com.belderix.bta.page.message.utils.ResourceUtil

/**
 * With agreeInf null, the buttons notify nobody, and agree still dismisses.
 */
class ServiceProtocolDialog(var agreeInf : AgreeInf? = null) : DialogFragment() {
    private lateinit var tvDisAgree : TextView
    private lateinit var tvAgree : TextView
    private lateinit var tvContent : TextView

    override fun onStart() {
        super.onStart()
        // Window settings go in onStart because the dialog and its window exist by then; both are
        // null-checked.
        val window = dialog?.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.CENTER)
        }
        // Only outside touches are blocked; back-key cancellation keeps its default.
        dialog?.setCanceledOnTouchOutside(false)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_agree_protol_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvDisAgree = view.findViewById(R.id.tv_start_exit)
        tvAgree = view.findViewById(R.id.tv_start_agreement)
        tvContent = view.findViewById(R.id.tv_start_content)

        initAgreement()

    }

    private fun initAgreement(){
        tvDisAgree.setOnClickListener {
            // Disagree only notifies and leaves the dialog showing.
            agreeInf?.disAgreeClickListener()
        }
        tvAgree.setOnClickListener {
            // The listener runs before dismiss, while the fragment is still attached.
            agreeInf?.agreeClickListener()
            dismiss()
        }



        tvContent.text = getSpannable(R.string.ilop_privacy_policy_china)
        // A ClickableSpan receives taps only when LinkMovementMethod is set, and the transparent
        // highlight hides the tap flash.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        context?.apply { tvContent.highlightColor = ContextCompat.getColor(this, android.R.color.transparent) }



    }

    /**
     * Without colorId, both phrases get theme_yellow.
     */
    private fun getSpannable(
        valueId: Int,
        colorId: Int? = null
    ): SpannableStringBuilder {
        var ssb: SpannableStringBuilder = SpannableStringBuilder()
        var confirmStr: String? = getString(valueId)

        ssb.append(confirmStr)

        val serviceProtocolClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.mine_about_service_protocol))
                bundle.putInt("INTENT_URL_TYPE", 2)
                // Both spans open this route; the service link sends INTENT_URL_TYPE 2, and the
                // privacy link below sends 1.
                Router.getInstance().toUrl(context, "https://com.belderix.bta/page/me/about/protocol", bundle)
            }
        }

        val agreement = getString(R.string.agreement_service_protocol)
        // Only the first occurrence of the phrase is linked.
        val indexOfServiceProtocol = ssb.indexOf(agreement)
        // The span covers [index, index + length); a phrase at 10 with length 8 spans 10 to 18.
        // EXCLUSIVE_INCLUSIVE would stretch it over text appended at the end, but ssb is not
        // edited afterward.
        ssb.setSpan(
            serviceProtocolClickable,
            indexOfServiceProtocol,
            indexOfServiceProtocol + agreement.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        val privacyClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {

                val bundle = Bundle()
                bundle.putString("title", getString(R.string.mine_about_privacy_policy))
                bundle.putInt("INTENT_URL_TYPE", 1)
                Router.getInstance().toUrl(context, "https://com.belderix.bta/page/me/about/protocol", bundle)
            }
        }

        val indexOfPrivacy = ssb.indexOf(getString(R.string.agreement_privacy_policy))
        ssb.setSpan(
            privacyClickable,
            indexOfPrivacy,
            indexOfPrivacy + getString(R.string.agreement_privacy_policy).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )



        // ssb has not changed since the lookup above, so this index equals indexOfServiceProtocol
        // and the styling lands on the clickable range.
        val indexOf = ssb.indexOf(agreement)
        ssb.setSpan(
            ForegroundColorSpan(ResourceUtil.getColor(colorId ?: R.color.theme_yellow)),
            indexOf, indexOf + agreement.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The single-argument AbsoluteSizeSpan reads its size as pixels, so it is given the value
        // returned by CommonUtils.dp2px.
        ssb.setSpan(
            AbsoluteSizeSpan(CommonUtils.dp2px(getContext(), 16f)),
            indexOf, indexOf + agreement.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The privacy phrase gets the same color and size treatment as the service phrase.
        val indexOfSlogan = ssb.indexOf(getString(R.string.agreement_privacy_policy))
        ssb.setSpan(
            ForegroundColorSpan(ResourceUtil.getColor(colorId ?: R.color.theme_yellow)), indexOfSlogan,
            indexOfSlogan + getString(R.string.agreement_privacy_policy).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(
            AbsoluteSizeSpan(CommonUtils.dp2px(getContext(), 16f)), indexOfSlogan,
            indexOfSlogan + getString(R.string.agreement_privacy_policy).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The result holds six spans: clickable, color and size for each of the two phrases.
        return ssb
    }
}
