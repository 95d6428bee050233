/*
 * Callback interface that receives one auth code string from a login flow.
 */
package com.belderix.bta.aep.oa.page.cooking.inf;

public interface AliPayLoginListener {

    void callback(String authCode);
}
