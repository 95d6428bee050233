package com.belderix.bta.page.scene.widget.divider;

/**
 * ClassName : Decoration
 *
 */

public interface Decoration {
}
