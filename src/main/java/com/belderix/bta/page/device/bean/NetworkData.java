/*
 * Declares a type that has no fields or methods of its own.
 */
package com.belderix.bta.page.device.bean;

public class NetworkData {
}
