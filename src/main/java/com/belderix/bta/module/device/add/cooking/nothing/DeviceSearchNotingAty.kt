/*
 * Shows the aty_device_search layout under the shared app bar, with getCusTitle supplying a fixed
 * title string.
 */
package com.belderix.bta.module.device.add.cooking.nothing

import android.os.Bundle
import com.belderix.bta.BaseBarAty
import com.belderix.bta.page.device.add.R

class DeviceSearchNotingAty : BaseBarAty() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_device_search)
        initAppBar()
    }

    override fun getCusTitle() = "扫描不到设备"
}
