/*
 * Declares a TCA subtype with no fields or methods of its own.
 */
package com.belderix.bta.page.scene.data.scene;

public class FenceAction extends TCA {
}
