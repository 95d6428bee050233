/*
 * View contract for an account screen: it shows an avatar from a Uri, and text for the nickname,
 * region, account and the ResetPwd view.
 */
package com.belderix.bta.page.mine.user.interfaces;

import android.net.Uri;

public interface IMIneSettingAccountActivityImp {

    public void showAvatar(Uri uri);
    public void showNickName(String nickName);
    public void showRegion(String region);
    public void showAccount(String account);
    public void showResetPwdView(String text);
}
