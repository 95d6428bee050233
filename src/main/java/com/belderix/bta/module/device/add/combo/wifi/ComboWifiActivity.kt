/*
 * Hosts ComboWifiFragment in flContent and builds its arguments from the launching intent: uuid,
 * key, productKey and a hasConnected flag. When an iotId extra is present, the device counts as
 * connected, and a uuid stored for that iotId in MXPreference takes precedence over the intent's
 * uuid.
 */
package com.belderix.bta.module.device.add.combo.wifi

import android.os.Bundle

import com.belderix.bta.BaseActivity
import com.belderix.bta.page.device.add.R

import belderix.sdk.ilop.belderix_component.utils.MXPreference

class ComboWifiActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_add_activity_combo_wifi)
        val bundle = Bundle().apply {
            var hasConnect = intent.getBooleanExtra("hasConnected", false)
            var storedUuid: String? = null
            val iotId = intent.getStringExtra("iotId")
            if (iotId != null) {
                hasConnect = true
                storedUuid = MXPreference.getUUIDByIotId(iotId)
            }
            // If the stored lookup returns null or empty, the intent's uuid is used instead. This
            // also happens when no iotId was given.
            if (storedUuid.isNullOrEmpty()) {
                putString("uuid", intent.getStringExtra("uuid"))
            } else {
                putString("uuid", storedUuid)
            }
            putString("key", intent.getStringExtra("key"))
            putString("productKey", intent.getStringExtra("productKey"))
            putBoolean("hasConnected", hasConnect)
        }
        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the earlier instance with its arguments, so adding again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.flContent, ComboWifiFragment().apply {
                    arguments = bundle
                })
                .commit()
        }
    }
}
