/*
 * Hosts the virtual button screens in one frame container through an AFManager. With no virtual_id
 * extra it opens the add form, and with one it opens EditVirtualRuleFragment for that id. Back
 * from the edit screen closes the activity instead of returning to the add form.
 */
package com.belderix.bta.page.scene.virtualbtn

import android.os.Bundle

import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.pagemanage.AFManager
import com.belderix.bta.scene.R

class VirtualBtnActivity : SceneBaseCreateActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_container)
        initAppBar()
        setAppBarColorWhite()
        mAFragmentManager = AFManager(this, R.id.frame_container, true)
        // A missing extra reads as 0, which selects the add form.
        val virtualId = intent.getLongExtra("virtual_id",0)
        //不传virtualId，则为新增界面
        if(virtualId == 0L){
            mAFragmentManager.addFragment(AddVirtualBtnFragment::class.java, null)
        } else {
            //传了virtualId则为编辑界面
            val bundle = Bundle()
            bundle.putLong("virtual_id", virtualId)
            mAFragmentManager.addFragment(EditVirtualRuleFragment::class.java, bundle)
        }
    }

    override fun onBackPressed() {
        val fragList = mAFragmentManager.fragmentStack
        // The last entry of the fragment stack is the fragment now shown.
        val targetFrag = fragList[mAFragmentManager.fragmentStack.size - 1]
        if(targetFrag is EditVirtualRuleFragment){
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
