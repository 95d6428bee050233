/*
 * Declares an empty panel presenter class that has no members.
 */
package com.belderix.bta.page.device.home.panel;

public class BelderixPanelPresenter {
}
