/*
 * An empty class with no fields or behaviour.
 */
package com.belderix.bta.module.device.data

class SupportModelBean
