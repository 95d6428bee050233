/*
 * Adds no behavior of its own and passes the activity and current AwssInfo straight to
 * WifiPresenter.
 */
package com.belderix.bta.page.deviceadd.qrcode.presenter;

import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;

public class CategoryKeyPresenter extends WifiPresenter {


    public CategoryKeyPresenter(ProvisionActivity activity, AwssInfo mCurrentAwssInfo) {
        super(activity, mCurrentAwssInfo);
    }

}
