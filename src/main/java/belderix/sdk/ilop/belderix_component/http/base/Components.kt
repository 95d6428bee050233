/*
 * Process-wide holder of the application context; init must run before the first read, or lateinit
 * throws.
 */
package belderix.sdk.ilop.belderix_component.http.base

import android.app.Application
import android.content.Context

/**
 * Holds the application for the component library (toasts, settings, caches).
 */
class Components private constructor() {
    lateinit var context: Context
        private set

    fun init(application: Application) {
        // Falls back to the application itself when applicationContext is null.
        context = application.applicationContext ?: application
    }

    companion object {
        private val instance = Components()

        @JvmStatic
        fun getInstance(): Components = instance
    }
}
