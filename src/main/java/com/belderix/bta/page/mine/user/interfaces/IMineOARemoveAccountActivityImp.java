/*
 * Callback contract reporting an account removal's success, or its failure with a message.
 */
package com.belderix.bta.page.mine.user.interfaces;

public interface IMineOARemoveAccountActivityImp {

    public void onRemoveSuccess();

    public void onFailed(String message);
}
