/*
 * Edits a PIR rule. It needs a TslIdentifier under "identifier" and a non-empty "iotId" string in
 * its intent, and finishes at once if either is missing. Otherwise it sets up the frame container
 * layout and a white app bar. It then creates an AFManager on frame_container and adds
 * AddPIRRuleFragment as the first page.
 */
package com.belderix.bta.page.scene.pir

import android.os.Bundle
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.pagemanage.AFManager
import com.belderix.bta.scene.R
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier

/**
 * 编辑PIR的规则
 */
class AddPIRRuleActivity : SceneBaseCreateActivity() {

    companion object {
        val REQUEST_CODE_ADD_RULE = 0x3E9
    }

    var mIdentyfierData: TslIdentifier? = null
    var mIotId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An extra of any other type leaves mIdentyfierData null.
        intent.getSerializableExtra("identifier")?.apply {
            mIdentyfierData = if (this is TslIdentifier) {
                this
            } else {
                null
            }
        }
        mIotId = intent.getStringExtra("iotId")
        if (mIdentyfierData == null || mIotId.isNullOrEmpty()) {
            finish()
            // Returning stops layout and fragment setup after finish.
            return
        }
        setContentView(R.layout.activity_frame_container)
        initAppBar()
        setAppBarColorWhite()
        // The manager must exist before the first fragment can be added.
        mAFragmentManager = AFManager(this, R.id.frame_container, true)
        mAFragmentManager?.addFragment(AddPIRRuleFragment::class.java, null)
    }
}
