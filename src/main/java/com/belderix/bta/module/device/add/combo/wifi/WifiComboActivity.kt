/*
 * Collects a Wi-Fi SSID and password and sends them to the combo device identified by the intent's
 * uuid, or asks that device to drop its Wi-Fi binding. Text edits are pushed into
 * WifiComboVM.checkInput, and the activity observes canNext to enable the Next button. It also
 * observes wifiConnected to refill the SSID field with the phone's current SSID or to clear it.
 * The view model's connectivity receiver feeds wifiConnected; it is registered in onResume and
 * unregistered in onDestroy.
 */
package com.belderix.bta.module.device.add.combo.wifi

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.belderix.bta.BaseActivity
import com.belderix.bta.page.device.add.R

import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.exts.textAfterChanged

class WifiComboActivity : BaseActivity() {
    /**
     * Scoped to this activity through ViewModelProviders, so the same instance is returned across
     * configuration changes.
     */
    private val mViewModel: WifiComboVM by lazy {
        ViewModelProviders.of(this).get(WifiComboVM::class.java)
    }

    /**
     * Read lazily on first access. It is null when the intent carries no uuid extra.
     */
    private val uuId by lazy { intent.getStringExtra("uuid") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_add_activity_wifi)
        initView()
        initObserve()
    }

    private fun initObserve() {
        mViewModel.run {
            // Comparing with true treats a null value as disabled.
            canNext.observe(this@WifiComboActivity, Observer {
                findViewById<TextView>(R.id.tvNext).apply {
                    isEnabled = it == true
                }
            })
            wifiConnected.observe(this@WifiComboActivity, Observer {
                if (it == true) {
                    findViewById<EditText>(R.id.etWifiSSid).setText(
                        AddDeviceBiz.getInstance().getCurrentSsid(this@WifiComboActivity)
                    )
                } else {
                    findViewById<EditText>(R.id.etWifiSSid).setText("")
                }
            })
        }
    }

    private fun initView() {
        mViewModel.run {
            // Fills the SSID field synchronously at startup, because wifiConnected only receives a
            // value once the receiver fires.
            if (wifiConnected(this@WifiComboActivity)) {
                findViewById<EditText>(R.id.etWifiSSid).setText(
                    AddDeviceBiz.getInstance().getCurrentSsid(this@WifiComboActivity)
                )
            } else {
                findViewById<EditText>(R.id.etWifiSSid).setText("")
            }
            // Each field's listener reads the other field's current text, so canNext reflects both
            // values whichever one changed. For example, SSID "home" with an empty password gives
            // false.
            findViewById<EditText>(R.id.etWifiPassword).textAfterChanged {
                checkInput(findViewById<EditText>(R.id.etWifiSSid).text.toString(), it.orEmpty())
            }
            findViewById<EditText>(R.id.etWifiSSid).textAfterChanged {
                checkInput(
                    it.orEmpty(),
                    findViewById<EditText>(R.id.etWifiPassword).text.toString()
                )
            }
            findViewById<TextView>(R.id.tvNext).onClick {
                bindWifiToCombo(
                    uuId!!,
                    findViewById<EditText>(R.id.etWifiSSid).text.toString(),
                    findViewById<EditText>(R.id.etWifiPassword).text.toString()
                )
            }
            findViewById<TextView>(R.id.tvUnBind).onClick {
                // uuId is passed as it is; unBindWifiToCombo returns without sending anything when
                // it is null or empty.
                unBindWifiToCombo(uuId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mViewModel.registerWifiReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.unRegisterWifiReceiver(this)
    }
}
