/*
 * Carries one public int type, supplied by the sole constructor.
 */
package com.belderix.bta.event;

public class TokenEventMassage {

    public TokenEventMassage(int type) {
        this.type = type;
    }

    public int type;

}
