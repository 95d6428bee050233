/*
 * Account-management screen that shows the signed-in user's nickname, phone and avatar from a
 * server query and the region from the local country list. It lets the user edit the nickname,
 * replace the avatar, reset the password, open account removal and log out. Avatar changes run
 * permission check, chooser dialog, camera or gallery, crop page, then upload, with
 * onActivityResult linking the steps and cameraUri carrying the capture target across them.
 * lastValidNickName blocks a second nickname edit while one is pending. isUpdateInfo records any
 * successful save so that onBackPressed can report RESULT_OK to the caller.
 */
package com.belderix.bta.page.mine.user.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.bumptech.glide.Glide;
import com.belderix.bta.bean.CountryBean;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.base.MineBaseActivity;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * 账号管理页面
 */
public class MineSettingAccountManagerPageActivity extends MineBaseActivity implements View.OnClickListener {

    private final String TAG = "MineSettingAccount";

    /**
     * Request codes for the three activity results; each is routed by the switch in
     * onActivityResult, so they must stay distinct.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final String CODE_CHINA = "86";

    /**
     * Request code for the combined camera and storage permission request, checked again in
     * onRequestPermissionsResult.
     */
    private static final int RESULT_PERMISSION = 200;

    private MxUINavigationBar navigationBar;
    /**
     * 登出按钮
     */
    private TextView mLogoutButton;

    private MineNotifyItem mNickname;

    private MineNotifyItem mAccount;

    private MineNotifyItem mRegion;

    /**
     * 修改密码
     */
    private MineNotifyItem mResetPwd;

    private MineNotifyItem mRemoveAccount;

    private String mLoginType = "phone";

    /**
     * Time in milliseconds of the last accepted click, used by the 300 ms debounce in onClick.
     */
    private long lastTime = 0;

    /**
     * 修改头像
     */
    private ImageView mHeadAvatar;

    /**
     * 相机拍摄的 uri
     */
    private Uri cameraUri;

    /**
     * Non-null only while a nickname update is in flight, when it holds the row's text from before
     * the edit so a failure can restore it; showEditNickNameDialog refuses to open while it is
     * set.
     */
    private String lastValidNickName = null;
    /**
     * True only when the nickname row shows a real nickname rather than the "click to set" prompt,
     * so the edit dialog never prefills with the prompt text.
     */
    private AtomicBoolean hasNickName = new AtomicBoolean(false);

    /**
     * Set by a successful nickname or avatar save and read by onBackPressed to decide the activity
     * result.
     */
    private boolean isUpdateInfo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_setting_account_activity);
        initAppBar();
        setAppBarColorWhite();
    }

    @Override
    protected void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        mLogoutButton = findViewById(R.id.mine_setting_account_logout_button);
        mNickname = findViewById(R.id.mine_home_nickname_minenotifyitem);
        mAccount = findViewById(R.id.mine_home_account_minenotifyitem);
        mRegion = findViewById(R.id.mine_home_region_minenotifyitem);
        mResetPwd = findViewById(R.id.mine_home_resetpwd_minenotifyitem);
        mRemoveAccount = findViewById(R.id.mine_home_remove_account_minenotifyitem);
        mHeadAvatar = findViewById(R.id.mine_account_setting_avatar);
    }

    @Override
    protected void initData() {
        if (navigationBar != null) {
            navigationBar.setTitle(getString(R.string.mine_account_manager));
        }
        mNickname.setTitle(getString(R.string.setting_nick_name));
        mAccount.setTitle(getString(R.string.setting_account));
        mAccount.showRightArrowImage(false);
        mRegion.setTitle(getString(R.string.setting_account_address));
        mRegion.showRightArrowImage(false);
        mResetPwd.setTitle(getString(R.string.setting_change_password));
        mRemoveAccount.setTitle(getString(R.string.setting_remove_account));
        // The region is filled synchronously from local data, while query fills the other rows
        // later when the server responds.
        setRegion();
        query();
    }

    private void query() {
        // Only response code 0 updates the rows; any other code leaves them showing only their
        // titles.
        HttpHelper.INSTANCE.getService().getPersonalInfo().compose(SchedulerUtils.INSTANCE.ioToMain()).subscribe(new BaseObserver<MXBaseBean<PersonalInfo>>() {
            @Override
            public void onFinish(MXBaseBean<PersonalInfo> data) {
                super.onFinish(data);
                if (data.getCode() == 0) {
                    showPersonInfo(data.getData());
                }
            }
        });
    }

    private void showPersonInfo(PersonalInfo info) {
        // A null payload leaves the rows untouched.
        if (info == null) {
            return;
        }
        // An empty nickname shows the set-nickname prompt and clears hasNickName so the edit
        // dialog starts blank.
        if (TextUtils.isEmpty(info.getNickname())) {
            mNickname.setRightText(getString(R.string.setting_click_set));
            hasNickName.set(false);
        } else {
            hasNickName.set(true);
            mNickname.setRightText(info.getNickname());
        }

        // With no phone number the account row keeps an empty right-hand text.
        if (!TextUtils.isEmpty(info.getPhone())) {
            mAccount.setRightText(info.getPhone());
        }

        initAvater(info.getAvatar());
    }

    private void initAvater(String avatar) {
        // Callbacks may arrive after the user has left, so loading stops once the activity is
        // finishing; an empty avatar keeps whatever image the layout provides.
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).into(mHeadAvatar);
        }
    }

    @Override
    protected void initHandler() {

    }

    @Override
    protected void initEvent() {
        if (mLogoutButton != null) {
            mLogoutButton.setOnClickListener(this);
        }

        if (navigationBar != null) {
            navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
                @Override
                public void invoke(View view) {
                    onBackPressed();
                }
            });
        }

        mNickname.setOnClickListener(this);
        mResetPwd.setOnClickListener(this);
        // The whole avatar layout is clickable, not only the image; onClick matches it by
        // R.id.layAvatar.
        findViewById(R.id.layAvatar).setOnClickListener(this);
        mRemoveAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One timestamp is shared by every clickable view, so any two clicks closer than 300 ms
        // drop the second. Example: lastTime 1000 and a click at 1250 gives 250 < 300, so it is
        // ignored and lastTime stays 1000; a click at 1300 is accepted.
        long current_time = System.currentTimeMillis();
        if (current_time - lastTime < 300) return;
        lastTime = current_time;
        // R fields of a library module are not compile-time constants, so the ids are compared in
        // an if chain rather than a switch.
        if (R.id.mine_setting_account_logout_button == v.getId()) {
            showConfirmDialog();
        } else if (R.id.mine_home_nickname_minenotifyitem == v.getId()) {
            showEditNickNameDialog();
        } else if (R.id.mine_home_resetpwd_minenotifyitem == v.getId()) {
            resetPhonePassword();
        } else if (R.id.mine_home_remove_account_minenotifyitem == v.getId()) {
            // Account removal is a separate routed page opened with no arguments.
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/account/remove", null);
        } else if (R.id.layAvatar == v.getId()) {
            // Both camera and storage permissions are required; if either is denied, both are
            // requested together and the chooser opens later from onRequestPermissionsResult only
            // when both are granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_PERMISSION);
            } else {
                open();
            }
        }
    }

    private void open() {
        // Both chooser items share the theme's main color; cancel uses the negative text color.
        int themeMainColor = ContextCompat.getColor(this, R.color.theme_main_color);
        MxBottomDialog.Builder builder = new MxBottomDialog.Builder(this);
        MxBottomDialog alertDialog = builder.setTitle(getString(R.string.page_me_change_avatar))
                .addItem(getString(R.string.page_me_take_photo), themeMainColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String title, int position) {
                        dialog.dismiss();
                        openCamera();
                    }
                }).addItem(getString(R.string.page_me_photo_album), themeMainColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String title, int position) {
                        dialog.dismiss();
                        // The gallery picker returns the chosen image Uri in the result data,
                        // handled under REQUEST_PICK.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(intent, "choose_picture"), REQUEST_PICK);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(this, R.color.theme_negative_text_color))
                .create();
        alertDialog.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds is part of the name, so every capture gets a new file
        // in the external cache directory.
        File avatarFile = new File(OpenAccountSDK.getAndroidContext().getExternalCacheDir(), "cropped_avatar" + System.currentTimeMillis() + ".jpg");
        // This file Uri is kept for onActivityResult; on Android 10 and later it is replaced by the
        // media store Uri handed to the camera app.
        cameraUri = Uri.fromFile(avatarFile);

        // Before Android 7 a file Uri can be handed to the camera app directly; from Android 7 a
        // file Uri given to another app raises FileUriExposedException, so a media store row is
        // created and its content Uri is passed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            ContentValues contentValues = new ContentValues(1);
            // Before Android 10 the DATA column points the new media store row at the cache file,
            // so the photo lands where the file Uri in cameraUri refers.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.DATA, cameraUri.getPath());
            }
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            // If insert returns null, on Android 10 and later cameraUri becomes null too, and
            // gotoClipActivity then ignores the camera result.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cameraUri = uri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // The camera result is read from cameraUri in onActivityResult rather than from the
        // returned intent.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 修改密码
     */
    private void resetPhonePassword() {
        // The reset page receives the entrance marker and the stored user account as the mobile
        // number.
        Bundle bundle = new Bundle();
        bundle.putString("entrance", "app");
        bundle.putString("mobile", MXPreference.INSTANCE.getUserAccount());
        Router.getInstance().toUrl(this, "https://com.belderix.bta/page/oa/resetPassword", bundle);
    }

    private void resetEmailPassword() {
        // The mail id is whatever the account row currently shows; it is sent only when non-empty.
        String mailId = mAccount.getRightTitleText();

        // The static callback is set before the activity starts so the reset screen can report
        // success or failure back here.
        OpenAccountUIServiceImpl._emailResetPasswordCallback = getEmailResetPasswordCallback();
        try {
            // The reset activity is resolved by class name at run time; if the class cannot be
            // found, the stack trace is printed and no screen opens.
            Class<?> cls = Class.forName("com.belderix.bta.aep.oa.page.OAResetMailPasswordActivity");
            Intent intent = new Intent(this, cls);
            intent.putExtra("entrance", "app");
            if (!TextUtils.isEmpty(mailId)) {
                intent.putExtra("mail_id", mailId);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void showConfirmDialog() {
        // Cancel only dismisses; confirm does nothing if the activity is already finishing,
        // otherwise it dismisses and logs out.
        MxAlertDialog alertDialog = new MxAlertDialog.Builder(this).setTitle(getString(R.string.mine_account_dialog_logout_confirm)).setNegativeButton(getString(R.string.mine_dialog_negative), dialog -> {
            dialog.dismiss();
        }).setPositiveButton(getString(R.string.mine_dialog_positive), dialog -> {
            if (isFinishing()) {
                return;
            }
            dialog.dismiss();
            doLogout();
        }).create();

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check relies on the results arriving in request order, camera first and storage
        // second; a cancelled request gives empty arrays and falls through, and any denial simply
        // leaves the chooser closed until the user taps again.
        if (requestCode == RESULT_PERMISSION && permissions.length >= 2 && grantResults.length >= 2) {
            if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[1]) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                open();
            }
        }
    }

    private void doLogout() {
        // Logout is handed entirely to MXIlopHelper; this screen does not finish itself here.
        MXIlopHelper.INSTANCE.logout();
    }

    private LoginCallback getResetPasswordLoginCallback() {
        // After a successful reset the user is logged out and a centred hint toast is shown;
        // failures are ignored.
        return new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                doLogout();
                LinkToast.makeText(MineSettingAccountManagerPageActivity.this, ResourceUtils.getString("mine_account_reset_pwd_hint")).setGravity(Gravity.CENTER).show();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        };
    }


    private EmailResetPasswordCallback getEmailResetPasswordCallback() {
        return new EmailResetPasswordCallback() {
            // Sending the email needs no action here; success logs out with the same hint toast as
            // the login callback, and failure shows the service's message.
            @Override
            public void onEmailSent(String s) {

            }

            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                doLogout();

                LinkToast.makeText(MineSettingAccountManagerPageActivity.this, ResourceUtils.getString("mine_account_reset_pwd_hint")).setGravity(Gravity.CENTER).show();
            }

            @Override
            public void onFailure(int i, String s) {
                LinkToast.makeText(MineSettingAccountManagerPageActivity.this, s).setGravity(Gravity.CENTER).show();
            }
        };
    }

    private void setRegion() {
        // An entry matches on its code and, when a domain abbreviation is stored, also on that
        // abbreviation. Example: two entries share a code but differ in abbreviation, so the
        // abbreviation picks one; with an empty abbreviation the first entry with that code wins.
        String regionCode = CountryUtils.selectCountryCode(this);
        String domainAbbreviation = CountryUtils.selectDomainAbreviation(this);
        String regionString = "";
        List<CountryBean> countryBeans = CountryUtils.GetCountryBeanList(this);
        for (int i = 0; i < countryBeans.size(); i++) {
            CountryBean bean = countryBeans.get(i);
            if (countryBeans.get(i).getCode().equals(regionCode) && (TextUtils.isEmpty(domainAbbreviation) || domainAbbreviation.equals(bean.getDomain_abbreviation()))) {
                // The name is chosen by the locale's country, not its language, with English as
                // the fallback. Example: a Canada French locale has country "CA" and gets the
                // English name.
                Locale locale = getResources().getConfiguration().locale;
                String country = locale.getCountry();
                if (country.equals("CN")) {
                    regionString = bean.getArea_name();
                } else if (country.equals("FR")) {
                    regionString = bean.getArea_french_name();
                } else if (country.equals("DE")) {
                    regionString = bean.getArea_german_name();
                } else if (country.equals("JP")) {
                    regionString = bean.getArea_japanese_name();
                } else if (country.equals("KR")) {
                    regionString = bean.getArea_korean_name();
                } else if (country.equals("ES")) {
                    regionString = bean.getArea_spain_name();
                } else if (country.equals("RU")) {
                    regionString = bean.getArea_russian_name();
                } else {
                    regionString = bean.getArea_english_name();
                }
                break;
            }
        }
        // regionString starts as "", so when nothing matches the row becomes visible with empty
        // text; it stays untouched only if the matched entry's name getter returned null.
        if (regionString != null) {
            mRegion.setRightText(regionString);
            mRegion.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The captured photo is read from the Uri set up in openCamera, because a
                    // camera given EXTRA_OUTPUT may return no data.
                    Uri uri = this.cameraUri;
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    // The gallery result carries the picked image as the intent's data Uri.
                    gotoClipActivity(data.getData());
                }
                break;
            case REQUEST_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The crop page returns the cropped image path as a string under "uri", and
                    // only a non-empty path is uploaded.
                    final String clipPhotoPath = data.getStringExtra("uri");
                    if (!TextUtils.isEmpty(clipPhotoPath)) {
                        updateAvatar(clipPhotoPath);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void gotoClipActivity(Uri uri) {
        // A null Uri, such as a failed media store insert, ends the avatar flow silently.
        if (uri == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        // The crop page is opened for a result so REQUEST_CROP_PHOTO comes back to
        // onActivityResult.
        Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/account/clip/image", bundle, REQUEST_CROP_PHOTO);
    }

    private void showEditNickNameDialog() {
        // While a nickname update is pending, the dialog does not open, so two updates can never
        // race over lastValidNickName.
        if (lastValidNickName != null) {
            return;
        }

        String nickName = hasNickName.get() ? mNickname.getRightTitleText() : "";

        // Type 1 gives an input dialog capped at 15 characters, prefilled with the current
        // nickname or left blank.
        MxAlertDialog alertDialog = new MxAlertDialog.Builder(this).setTitle(getString(R.string.setting_change_nickname)).setType(1).setInput(nickName).setInputMaxLength(15).setInputHint(getString(com.belderix.bta.component.R.string.setting_nick_name_hint)).setNegativeButton(getString(R.string.mine_dialog_negative), dialog -> dialog.dismiss()).setPositiveButton(getString(R.string.setting_save), mxAlertDialog -> {
            // Input is trimmed, so whitespace alone counts as empty; the dialog then stays open
            // with a toast.
            String name = mxAlertDialog.getInputText().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.INSTANCE.showSingleToast(getString(com.belderix.bta.component.R.string.component_input_cannot_be_empty));
                return;
            }
            // The update starts before the dialog is dismissed; the row text changes only when the
            // server answers.
            updateNickName(name);
            mxAlertDialog.clearFocus();
            mxAlertDialog.dismiss();
        }).create();

        alertDialog.show();
    }

    private void updateNickName(String nickname) {
        // 记录没有变化前的昵称
        lastValidNickName = mNickname.getRightTitleText();
        // The progress indicator stays until one of the callbacks hides it, unless the activity is
        // already finishing.
        showProgress();
        // Passes an empty avatar argument with the new nickname; updateAvatar makes the mirror
        // call with an empty nickname.
        MXIlopHelper.INSTANCE.putPersonalInfo("", nickname, new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                // The flag is set before the finishing check so the save is recorded even when the
                // view is no longer updated.
                isUpdateInfo = true;
                if (isFinishing()) {
                    return;
                }
                mNickname.setRightText(nickname);
                hasNickName.set(true);
                lastValidNickName = null;
                disProgress();
            }

            @Override
            public void onFailure(int i, String message) {
                if (isFinishing()) {
                    return;
                }
                // On failure the row goes back to the text saved before the edit, and clearing the
                // guard lets the dialog open again.
                mNickname.setRightText(lastValidNickName);
                lastValidNickName = null;
                disProgress();
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }

    private void updateAvatar(String avatar) {
        // Unlike the nickname update, no progress indicator is shown while the avatar uploads.
        MXIlopHelper.INSTANCE.putPersonalInfo(avatar, "", new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession openAccountSession) {
                isUpdateInfo = true;
                if (isFinishing()) {
                    return;
                }
                ToastUtils.INSTANCE.showSingleToast(getString(R.string.mine_modify_success));
                // On success the avatar is reloaded from the same path that was sent.
                initAvater(avatar);

            }

            @Override
            public void onFailure(int i, String message) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned only when at least one save succeeded; otherwise the caller gets
        // the default result.
        if (isUpdateInfo) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
