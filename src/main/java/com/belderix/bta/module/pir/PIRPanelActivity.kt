/*
 * Shows a PIR sensor's occupancy and battery for the DeviceData passed in the "data" extra, and
 * closes at once if that extra is missing. The title bar shows the device name, and its item opens
 * the generic device detail page. The edit text opens the PIR rules page through Router. Sticky
 * MeshMessageEvents whose uuid matches the "uuid" extra are parsed as JSON maps. Key "0401" drives
 * the occupancy view, and "0104" or "1104" carries a hex battery level. The last battery value is
 * saved per iotId through SpUtil, so initView can show it before any event arrives.
 */
package com.belderix.bta.module.pir

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.aliyun.iot.aep.component.router.Router
import com.google.gson.Gson
import com.belderix.bta.BaseActivity
import com.belderix.bta.event.MeshMessageEvent
import com.belderix.bta.page.device.add.R
import com.belderix.bta.utils.SpUtil
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import com.belderix.bta.widget.LoadingDialog

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PIRPanelActivity : BaseActivity() {
    /**
     * Read from the intent in initView, and while it is null pirStatusMessageEvent drops every
     * event.
     */
    private var uuid: String? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var mDeviceData: DeviceData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pirpanel)
        val data = intent.getSerializableExtra("data")
        // Anything other than a DeviceData ends the activity before initView, and the later
        // mDeviceData!! uses depend on this check.
        if (data == null || data !is DeviceData) {
            finish()
            return
        }
        mDeviceData = data
        initView()
    }

    fun initView() {
        initTitle()

        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "iotId",
                mDeviceData!!.iotId
            )
            Router.getInstance()
                .toUrl(
                    this@PIRPanelActivity,
                    "https://com.belderix.bta/page/scene/belderix/pirRules",
                    bundle
                )
        }

        uuid = intent.getStringExtra("uuid")

        // The key is iotId plus the suffix, so iotId "abc" reads "abcpir_battery". The default -1
        // and the > 0 test mean that neither a missing value nor a stored 0 is shown.
        val batteryInt = SpUtil.getInt(this, mDeviceData!!.iotId + SP_PIR_BATTERY_SUFFIX, -1)
        if(batteryInt > 0){
            findViewById<TextView>(R.id.tv_battery).text = "${batteryInt}%"
            batteryIcon(batteryInt)
        }
    }

    fun initTitle() {
        initAppBar(false)

        setNavigationBack(findViewById(R.id.top_bar))
        findViewById<MxUINavigationBar>(R.id.top_bar).setDisplayDividerEnable(false)
        // Uses the nickname first, then the product name, then an empty title.
        findViewById<MxUINavigationBar>(R.id.top_bar).setTitle((mDeviceData?.nickName ?: mDeviceData?.productName) ?: "")
        findViewById<MxUINavigationBar>(R.id.top_bar).addItem(
            MxUINavigationBar.MxUIBarButtonItem(
                getDrawable(R.drawable.icon_pir_detail),
                MxUIBarItem.Action {
                    startDevicePanel()
                }
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun pirStatusMessageEvent(msg: MeshMessageEvent) {
        if (uuid != null && uuid == msg.uuid) {
            // Handler() binds to the current looper, the main one under ThreadMode.MAIN. Rendering
            // is deferred to a later loop pass, and return@post skips it when the event has no
            // data.
            val handler = Handler()
            handler.post {
                renderPirStatus(msg.data ?: return@post)
            }
        }
    }

    /**
     * Appended to iotId to form the per-device battery storage key, which is shared by initView
     * and renderPirStatus.
     */
    private val SP_PIR_BATTERY_SUFFIX = "pir_battery"

    private fun renderPirStatus(data: String) {
        val gson = Gson()
        // Parses into a raw map, and the values under the keys checked below must be JSON strings
        // or the as String casts throw.
        val hashMap = gson.fromJson<HashMap<String, Any>>(
            data,
            HashMap<String, Any>()::class.java
        )
        if (hashMap.containsKey("0401")) {
            // "01" selects the occupied background and text, and any other value selects the empty
            // state.
            if (hashMap["0401"] as String == "01") {
                findViewById<ConstraintLayout>(R.id.constraint_container).setBackgroundResource(R.drawable.bg_pir_detail_manned)
                findViewById<TextView>(R.id.tv_status).text = getString(R.string.pir_manned)
            } else {
                findViewById<ConstraintLayout>(R.id.constraint_container).setBackgroundResource(R.drawable.bg_pir_detail_nobody)
                findViewById<TextView>(R.id.tv_status).text = getString(R.string.pir_no_man)
            }
        }
        var batteryHex : String? = null
        if (hashMap.containsKey("0104")) {
           batteryHex = hashMap["0104"] as String
        }

        // Checked after "0104", so when both keys are present the "1104" value wins.
        if (hashMap.containsKey("1104")) {
            batteryHex = hashMap["1104"] as String
        }

        if(batteryHex != null){
            // battery level arrives as a hex string; fall back to 100 if it can't be parsed
            var batteryInt = 100
            try {
                // Parses as base 16, so "5A" gives 90, while an unparseable value such as "zz"
                // keeps 100.
                batteryInt = batteryHex.toInt(16)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findViewById<TextView>(R.id.tv_battery).text = "${batteryInt}%"
            // Saved so that the next launch of this screen can show the level in initView before a
            // fresh event.
            SpUtil.putInt(this,mDeviceData!!.iotId + SP_PIR_BATTERY_SUFFIX,batteryInt)
            batteryIcon(batteryInt)
        }
    }

    /**
     * Chooses the icon in ten-point bands: below 20 gives ic_battery10, 45 gives ic_battery40, 90
     * to 99 gives ic_battery90, and 100 or more gives ic_battery100.
     */
    private fun batteryIcon(intBattery : Int) {
        if (intBattery < 20) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery10)
        } else if (intBattery < 30) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery20)
        } else if (intBattery < 40) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery30)
        } else if (intBattery < 50) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery40)
        } else if (intBattery < 60) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery50)
        } else if (intBattery < 70) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery60)
        } else if (intBattery < 80) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery70)
        } else if (intBattery < 90) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery80)
        } else if (intBattery < 100) {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery90)
        } else {
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_battery100)
        }
    }

    fun startDevicePanel() {
        val bundle = Bundle()
        bundle.putString("productKey", mDeviceData!!.productKey)
        bundle.putString("iotId", mDeviceData!!.iotId)
        // The owner flag is always "1", whatever the DeviceData holds.
        bundle.putString("isOwner", "1")

        Router.getInstance().toUrl(
            this,
            "/page/device/detail",
            bundle
        )
    }
}
