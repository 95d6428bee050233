/*
 * Declares a DevicePropertyAction subtype that adds no fields or methods of its own.
 */
package com.belderix.bta.page.scene.data.scene;

import android.os.Parcelable;

public class DeviceEventAction extends DevicePropertyAction implements Parcelable {
}
