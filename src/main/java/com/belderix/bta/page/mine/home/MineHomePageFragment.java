/*
 * Builds the mine tab in code and refreshes it in onResume. For a logged-in user it starts three
 * independent requests, for the profile, unread messages and unread feedback, which report back on
 * the main thread through the IMineHomePageFragment methods. It also reads the stored version flag
 * for the settings and about dots. The header and every entry open their page through the Router
 * by URL, and this fragment does no login check before routing.
 */
package com.belderix.bta.page.mine.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.user.interfaces.IMineHomePageFragment;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.upgrade.UpgradeHelper;
import com.bumptech.glide.Glide;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackUnread;
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo;
import belderix.sdk.ilop.belderix_component.http.bean.PushRecordUnread;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * The "mine" tab of the home page: the account (avatar and name) and the entries to messages,
 * sharing, widgets, firmware upgrades, help, feedback, settings and about. Unread messages and
 * feedback replies and a new app version show a dot on their entry.
 */
public class MineHomePageFragment extends BaseFragment implements IMineHomePageFragment {

    private ImageView mAvatar;
    private TextView mName;
    /**
     * Only the items whose dot can change are kept as fields; the other entries are added and not
     * referenced again.
     */
    private MineNotifyItem mMessage, mFeedback, mSettings, mAbout;
    private LinearLayout mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new LinearLayout(inflater.getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        // The header gets 48dp of top padding and 16dp on the other sides; at density 2, for
        // example, that is 96px and 32px.
        header.setPadding(padding, dp(48), padding, padding);
        mAvatar = new ImageView(inflater.getContext());
        // The default header icon shows until a profile avatar is loaded.
        mAvatar.setImageResource(R.mipmap.icon_def_header_computer);
        header.addView(mAvatar, new LinearLayout.LayoutParams(dp(64), dp(64)));
        mName = new TextView(inflater.getContext());
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mName.setPadding(padding, 0, 0, 0);
        header.addView(mName);
        header.setOnClickListener(v -> route("https://com.belderix.bta/page/me/settings/account"));
        mRoot.addView(header);
        // Items appear below the header in the order they are added. mRoot has to exist before
        // addItem runs, because addItem reads its context.
        mMessage = addItem(R.string.mine_message_center, "https://com.belderix.bta/page/message");
        addItem(R.string.mine_share_manager, "https://com.belderix.bta/page/share");
        addItem(R.string.mine_app_widget, "https://com.belderix.bta/page/me/appwidget");
        addItem(R.string.ota_firmware_upgrade, "https://com.belderix.bta/page/ota");
        addItem(R.string.mine_faq, "https://com.belderix.bta/page/me/faq");
        mFeedback = addItem(R.string.page_me_mine_feedback, "https://com.belderix.bta/page/feedback");
        mSettings = addItem(R.string.mine_setting, "https://com.belderix.bta/page/me/settings");
        mAbout = addItem(R.string.mine_about_upgrade_check, "https://com.belderix.bta/page/me/about");
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, no request is made and the views keep what they last showed.
        if (!HttpHelper.INSTANCE.isLogin()) {
            return;
        }
        // ioToMain runs the request off the main thread and delivers the result on it, so onFinish
        // can touch views. The three requests are independent and may finish in any order.
        HttpHelper.INSTANCE.getService().getPersonalInfo().compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PersonalInfo>>() {
                    @Override
                    public void onFinish(MXBaseBean<PersonalInfo> data) {
                        super.onFinish(data);
                        // Code 0 means success; any other code shows the server message as a
                        // toast.
                        if (data.getCode() == 0) {
                            showPersonInfo(data.getData());
                        } else {
                            showError(data.getMessage());
                        }
                    }
                });
        HttpHelper.INSTANCE.getService().checkPushRecordUnread().compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PushRecordUnread>>() {
                    @Override
                    public void onFinish(MXBaseBean<PushRecordUnread> data) {
                        super.onFinish(data);
                        // The dot shows only when the request returned code 0 and unread is true.
                        showMessageCenterNotify(data.getCode() == 0 && data.getData().getUnread());
                    }
                });
        HttpHelper.INSTANCE.getService().checkFeedbackUnread().compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<FeedbackUnread>>() {
                    @Override
                    public void onFinish(MXBaseBean<FeedbackUnread> data) {
                        super.onFinish(data);
                        // The dot shows for a count above zero; for example, 0 hides it and 3
                        // shows it.
                        showFeedBackNotify(data.getCode() == 0 && data.getData().getCount() > 0);
                    }
                });
        // The flag is stored as text; only the exact string "true" counts, and a missing key reads
        // as "false". The same flag drives both the settings dot and the about dot.
        boolean newVersion = "true".equals(UpgradeHelper.getString("KEY_VERSION_NOTIFY", "false"));
        showSettingsNotify(newVersion);
        showAboutNotify(newVersion);
    }

    private MineNotifyItem addItem(int titleRes, String url) {
        // Uses mRoot's context, so this works only after onCreateView has made mRoot.
        MineNotifyItem item = new MineNotifyItem(mRoot.getContext());
        item.setTitle(getString(titleRes));
        item.setOnClickListener(v -> route(url));
        mRoot.addView(item);
        return item;
    }

    private void route(String url) {
        // Hands the URL to the Router together with the host activity.
        Router.getInstance().toUrl(getActivity(), url);
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and truncates; for example, 16 at density
        // 2.625 gives 42.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void showPersonInfo(PersonalInfo personalInfo) {
        // A response that arrives after the fragment is detached, or that carries no info, is
        // dropped without touching the views.
        if (personalInfo == null || !isAdded()) {
            return;
        }
        mName.setText(personalInfo.nameImpl());
        // An empty avatar leaves the current image.
        if (!TextUtils.isEmpty(personalInfo.getAvatar())) {
            shwoAvatar(Uri.parse(personalInfo.getAvatar()));
        }
    }

    @Override
    public void shwoAvatar(Uri uri) {
        // The default header icon shows as the placeholder while the avatar loads.
        Glide.with(this).load(uri).placeholder(R.mipmap.icon_def_header_computer).into(mAvatar);
    }

    @Override
    public void showError(String message) {
        ToastUtils.INSTANCE.showSingleToast(message);
    }

    @Override
    public void showSettingsNotify(boolean isShow) {
        mSettings.showNotify(isShow);
    }

    @Override
    public void showMessageCenterNotify(boolean isShow) {
        mMessage.showNotify(isShow);
    }

    @Override
    public void showFeedBackNotify(boolean isShow) {
        mFeedback.showNotify(isShow);
    }

    @Override
    public void showAboutNotify(boolean isShow) {
        mAbout.showNotify(isShow);
    }
}
