/*
 * Declares a presenter class that holds only a private log tag.
 */
package com.belderix.bta.module.pir.presenter

class PIRPanelPresenter {

    private val TAG = "PIRPanelPresenter"
}
