/*
 * Empty ViewModel subclass that holds no state and defines no members.
 */
package com.belderix.bta.module.device.add.cooking

import androidx.lifecycle.ViewModel

class DeviceSupportVM : ViewModel()
