/*
 * Carries the success flag of a Wi‑Fi setup attempt.
 */
package com.belderix.bta.event

data class SetWifiByMesh(val isSuccess:Boolean)
