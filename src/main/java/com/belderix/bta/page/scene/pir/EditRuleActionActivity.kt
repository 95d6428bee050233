/*
 * Hosts EditRuleActionFragment. It sets the layout and app bar, creates an AFManager on
 * contentFrame, copies intent extras into a Bundle according to CREATE_TYPE_KEY, and adds the
 * fragment with that Bundle.
 */
package com.belderix.bta.page.scene.pir

import android.os.Bundle
import android.os.Parcelable

import com.belderix.bta.BaseActivity
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.data.DeviceSimple
import com.belderix.bta.page.scene.pagemanage.AFManager
import com.belderix.bta.scene.R

class EditRuleActionActivity : SceneBaseCreateActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scene_activity_create_auto_scene_layout)


        //初始化AppBar
        initAppBar()
        setAppBarColorWhite()
        // 设置Fragment操作类
        mAFragmentManager = AFManager(this, R.id.contentFrame, true)

        //获取外部数据
        val device = intent.getParcelableExtra<Parcelable>("device") as DeviceSimple
        // A missing type gives -1, which takes the else branch below and skips the TCA branch.
        val createType = intent.getIntExtra("CREATE_TYPE_KEY", -1)
        val mBundle = Bundle()
        mBundle.putInt("CREATE_TYPE_KEY", createType)
        mBundle.putParcelable("device", device)
        // Types 7 and 8 forward identifier, as AddPIRRuleFragment sends; any other type forwards
        // virtual_id, which defaults to -1, and vid.
        if (createType==7||createType==8) {
            mBundle.putSerializable("identifier", intent.getSerializableExtra("identifier"))
        }else{
            val virtualId = intent.getLongExtra("virtual_id", -1)
            val vid = intent.getStringExtra("vid")
            mBundle.putLong("virtual_id",virtualId)
            mBundle.putString("vid",vid)
        }
        // Types 8 and 6 also forward TCA_DATA_KEY and oldRule, each only when present.
        if (createType==8||createType==6) {
            val tcaData =
                intent.getParcelableArrayListExtra<Parcelable>("TCA_DATA_KEY")
            if (tcaData != null) {
                mBundle.putParcelableArrayList("TCA_DATA_KEY", tcaData)
            }
            val oldRule = intent.getStringExtra("oldRule")
            if (oldRule != null) {
                mBundle.putString("oldRule", oldRule)
            }
        }
        // 加载Fragment
        mAFragmentManager.addFragment(EditRuleActionFragment::class.java, mBundle)
    }

}
