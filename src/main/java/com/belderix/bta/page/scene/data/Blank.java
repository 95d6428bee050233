/*
 * Serializable holder of a single height value that defaults to 7.
 */
package com.belderix.bta.page.scene.data;

import java.io.Serializable;

public class Blank implements Serializable {

    public int height = 7;

}
