/*
 * Mutable wrapper whose data stays null until assigned, so every reader must null-check it.
 */
package com.belderix.bta.page.device.bean.ota

class OTAInfo {
    var data: OTAData ?= null
}
