package com.belderix.bta.page.mine;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * Constants of the mine pages.
 */
public class MineConstants {

    /**
     * The text of a feedback type, as offered when feedback is written: 0 other, 1 device issue,
     * 2 app feedback, 3 malfunction, 4 feature suggestion.
     */
    public static String getFeedbackTypeDes(int type) {
        int resId;
        switch (type) {
            case 1:
                resId = R.string.page_me_device_issue;
                break;
            case 2:
                resId = R.string.page_me_app_feedback;
                break;
            case 3:
                resId = R.string.page_me_feedback_malfunction;
                break;
            case 4:
                resId = R.string.page_me_feature_suggestion;
                break;
            default:
                resId = R.string.page_me_other;
                break;
        }
        return AApplication.getInstance().getString(resId);
    }
}
