/*
 * Implements IBleAuxiliaryLink; linkBleAuxiliaryInternal performs no work here.
 */
package com.belderix.bta.page.deviceadd.qrcode.link

import com.ixlaren.lib_link_internal.IBleAuxiliaryLink

class BleAuxiliaryLinkByILop:IBleAuxiliaryLink {


    override fun linkBleAuxiliaryInternal() {

    }
}
