/*
 * Callback contract reporting an image update's success, or its failure with a message.
 */
package com.belderix.bta.page.mine.user.interfaces;

public interface IClipImageActivityImp {

    public void onUpdateSuccess();

    public void onUpdateError(String message);
}
