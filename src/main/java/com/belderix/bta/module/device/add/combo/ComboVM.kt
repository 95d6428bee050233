/*
 * Bodiless AndroidViewModel that ComboActivity obtains lazily, scoped to that activity.
 */
package com.belderix.bta.module.device.add.combo

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class ComboVM(application: Application) : AndroidViewModel(application)
