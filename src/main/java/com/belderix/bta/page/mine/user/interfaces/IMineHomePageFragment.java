/*
 * View contract for a page that renders a PersonalInfo, an avatar Uri and error messages, and
 * switches a notify indicator on or off by a boolean for each of its settings, message-center,
 * feedback and about entries.
 */
package com.belderix.bta.page.mine.user.interfaces;

import android.net.Uri;

import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo;

public interface IMineHomePageFragment {


    public void showPersonInfo(PersonalInfo personalInfo);

    public void shwoAvatar(Uri uri);

    public void showError(String message);

    public void showSettingsNotify(boolean isShow);
    public void showMessageCenterNotify(boolean isShow);
    public void showFeedBackNotify(boolean isShow);
    public void showAboutNotify(boolean isShow);
}
