/*
 * Empty marker interface for presenters; it declares no methods at all.
 */
package com.belderix.bta.base;

public interface BasePresenter {
}
