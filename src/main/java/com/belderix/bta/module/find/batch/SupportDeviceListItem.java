/*
 * FoundDevice subclass that adds no fields or behaviour of its own.
 */
package com.belderix.bta.module.find.batch;

public class SupportDeviceListItem extends FoundDevice {
}
