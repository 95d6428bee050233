package com.belderix.bta.page.ota.ble.activity;

/**
 * The firmware upgrade page (/page/ota): the list of devices to upgrade.
 */
public class OTAActivity extends OTAListActivity {
}
