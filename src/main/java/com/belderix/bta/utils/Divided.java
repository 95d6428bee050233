/*
 * Empty marker interface that declares no methods.
 */
package com.belderix.bta.utils;

public interface Divided {

}
