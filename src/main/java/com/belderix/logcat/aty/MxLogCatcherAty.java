/*
 * Screen that packages one set of logs (today's log, all logs, or the tombstones directory) into a
 * zip and sends it, either by direct mail or through the system share chooser. A report button
 * stores a source root in appLogRootDirPath. showModifyFileNameDialog then sets the mail subject
 * and body and opens a naming dialog. Both dialog outcomes lead to modifyNameAndZipFile, which
 * derives orginPath and destPath before zipLogFileDir removes any old archive and builds the new
 * one. Both send actions read destPath, so they depend on a zip step having run first. Mail
 * addresses are loaded from MxLogCatcherConfig on each resume and overridden by values saved
 * through SharedPrefsUtil, which the address dialog also writes.
 */
package com.belderix.logcat.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belderix.logcat.R;
import com.belderix.logcat.helper.EMailUtil;
import com.belderix.logcat.helper.ModifyFileNameDialog;
import com.belderix.logcat.helper.ModifyMailToAddressDialog;
import com.belderix.logcat.helper.MxLogFileUtil;
import com.belderix.logcat.helper.MxPermissionPageUtils;
import com.belderix.logcat.helper.MxZipTool;
import com.belderix.logcat.helper.SharedPrefsUtil;
import com.belderix.logcat.listener.IDialogClickListsner;
import com.belderix.logcat.mail_config.MxLogCatcherConfig;
import com.belderix.logcat.mail_send.MailSendInfo;
import com.belderix.logcat.mail_send.MultiMailSend;

import java.io.File;

public class MxLogCatcherAty extends Activity implements View.OnClickListener {
    /**
     * Root path chosen by the last report button. modifyNameAndZipFile appends file names straight
     * onto it, so any path separator must already be part of this value.
     */
    String appLogRootDirPath = "";
    /**
     * Set in onCreate and used only as the source for the ANR archive.
     */
    String anrLogRootDirPath = "";
    /**
     * Starts empty and is replaced in onResume whenever the config returns non-null info; subject
     * and content are filled later by showModifyFileNameDialog.
     */
    private MailSendInfo mMailSendInfo = new MailSendInfo();
    private ModifyFileNameDialog mModifyFileNameDialog;
    private ModifyMailToAddressDialog mModifyMailToAddressDialog;
    private String mContent;
    private String mSubject;
    private TextView mTvReportLog;
    private TextView mTvModifySettings;
    private LinearLayout mLlSendLog;
    private Button mBtnSendDefaultMail;
    private SharedPrefsUtil mSharedPrefsUtil;
    private TextView mTvDefaultMailTip;
    private Context mContext;
    /**
     * Log type codes carried from the report buttons through the naming dialog into
     * modifyNameAndZipFile.
     */
    private int TODAY_LOG = 1;
    private int ALL_LOG = 2;
    private int ANR_LOG = 3;
    /**
     * Source and archive paths produced by modifyNameAndZipFile; destPath stays empty until a zip
     * step runs, yet both send actions use it.
     */
    String orginPath = "";
    String destPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_catcher_aty);
        initPhotoError();
        mContext = this;
        mSharedPrefsUtil = new SharedPrefsUtil(mContext);
        // Built from the package name, e.g. package a.b gives /data/data/a.b/files/tombstones.
        anrLogRootDirPath = "/data/data/" + mContext.getPackageName() + "/files/tombstones";

        ImageView ivBack = findViewById(R.id.iv_back);
        Button btnReportLog = findViewById(R.id.btn_report_log);
        Button btnReportLogAll = findViewById(R.id.btn_report_log_all);
        Button btnReportLogAnr = findViewById(R.id.btn_report_log_anr);
        Button btnSendSystemTool = findViewById(R.id.btn_send_system_tool);
        mBtnSendDefaultMail = findViewById(R.id.btn_send_default_mail);
        TextView tvModifyDefaultMailTip = findViewById(R.id.tv_modify_default_mail_tip);
        mLlSendLog = findViewById(R.id.ll_send_log);
        mTvReportLog = findViewById(R.id.tv_report_log);
        mTvDefaultMailTip = findViewById(R.id.tv_default_mail_tip);
        //跳转到app应用详情界面，方便设置权限、存储相关的信息
        mTvModifySettings = findViewById(R.id.tv_modify_settings);
        mTvModifySettings.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnSendSystemTool.setOnClickListener(this);
        mBtnSendDefaultMail.setOnClickListener(this);
        btnReportLog.setOnClickListener(this);
        btnReportLogAll.setOnClickListener(this);
        btnReportLogAnr.setOnClickListener(this);
        tvModifyDefaultMailTip.setOnClickListener(this);
        // Placeholder label text; onResume overwrites it once mail info has loaded.
        mTvDefaultMailTip.setText(String.format(getResources().getString(R.string.default_mail), "李明：liming@mail.example"));
    }

    //重置VmPolicy，以便分享file://形式的Uri
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loads config on a worker thread each time the screen resumes, then posts the label
        // update back to the UI thread, because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MailSendInfo mailSendInfo = MxLogCatcherConfig.getMailSendInfo(mContext);
                // With no config, the screen keeps whatever mail info it already had.
                if (mailSendInfo == null) {
                    return;
                }
                mMailSendInfo = mailSendInfo;
                // Saved addresses take priority, and the config values only serve as defaults when
                // nothing has been stored under these keys.
                String toAddress = mSharedPrefsUtil.getValue("log.default.send.mail.tag", "log.default.send.mail.tag", mMailSendInfo.getToAddress());
                String fromAddressMaster = mSharedPrefsUtil.getValue("log.default.send.mail.master.tag", "log.default.send.mail.master.tag", mMailSendInfo.getFromAddressMaster());

                mMailSendInfo.setToAddress(toAddress);
                mMailSendInfo.setFromAddressMaster(fromAddressMaster);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvDefaultMailTip.setText(String.format(getResources().getString(R.string.default_mail), mMailSendInfo.getFromAddressMaster() + "：" + mMailSendInfo.getToAddress()));
                    }
                });

            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
        if (view.getId() == R.id.tv_modify_settings) {
            new MxPermissionPageUtils(MxLogCatcherAty.this).getAppDetailSettingIntent(this);
        }
        if (view.getId() == R.id.btn_send_default_mail) {
            // A disabled button marks a send in progress. Both the result callback and the 10000
            // ms fallback re-enable it. The fallback shows its timeout toast only if the button is
            // still disabled, meaning no result has arrived within 10 seconds.
            mBtnSendDefaultMail.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mBtnSendDefaultMail.isEnabled()) {
                        mBtnSendDefaultMail.setEnabled(true);
                        Toast.makeText(mContext, "邮件发送超时，请确保网络畅通", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 10000);
            Toast.makeText(MxLogCatcherAty.this, "邮件正在发送...", Toast.LENGTH_SHORT).show();
            //主线程不支持直接网络编程，需要将网络编程放到新建的线程中
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Mails the archive at destPath using the current mMailSendInfo. The result is
                    // moved to the UI thread before the button or a toast is touched.
                    EMailUtil.sendCSVFilByJavaMail(mMailSendInfo, destPath, new MultiMailSend.ISendMailListener() {
                        @Override
                        public void onSendResult(final SendResult sendResult) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBtnSendDefaultMail.setEnabled(true);
                                    // Any result other than SUCCESS is reported as a failure.
                                    if (MultiMailSend.ISendMailListener.SendResult.SUCCESS.equals(sendResult)) {
                                        Toast.makeText(mContext, "邮件发送成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "邮件发送失败，您的收件地址可能有误", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }


            }).start();
        }
        if (view.getId() == R.id.tv_modify_default_mail_tip) {
            mModifyMailToAddressDialog = new ModifyMailToAddressDialog(this, new IDialogClickListsner() {
                @Override
                public void onSure(String fromAddress, String toAddress) {
                    // Saves both addresses and then reads them back, with the current values as
                    // defaults, so mMailSendInfo and the label reflect what was stored.
                    mSharedPrefsUtil.putValue("log.default.send.mail.master.tag", "log.default.send.mail.master.tag", fromAddress);
                    mSharedPrefsUtil.putValue("log.default.send.mail.tag", "log.default.send.mail.tag", toAddress);

                    String toAddressDB = mSharedPrefsUtil.getValue("log.default.send.mail.tag", "log.default.send.mail.tag", mMailSendInfo.getToAddress());
                    String fromAddressMaster = mSharedPrefsUtil.getValue("log.default.send.mail.master.tag", "log.default.send.mail.master.tag", mMailSendInfo.getFromAddressMaster());

                    mMailSendInfo.setToAddress(toAddressDB);
                    mMailSendInfo.setFromAddressMaster(fromAddressMaster);
                    mTvDefaultMailTip.setText(String.format(getResources().getString(R.string.default_mail), mMailSendInfo.getFromAddressMaster() + "：" + mMailSendInfo.getToAddress()));
                }

                @Override
                public void onCancel() {

                }
            });
            mModifyMailToAddressDialog.show();
        }
        if (view.getId() == R.id.btn_send_system_tool) {
            try {
                // Shares the archive as a gzip-typed stream with the configured recipient, subject
                // and body; any exception while building or starting the chooser is only printed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destPath)));
                intent.setType("application/x-gzip");
                //收件人
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mMailSendInfo.getToAddress()});
                //主题
                intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                //正文
                intent.putExtra(Intent.EXTRA_TEXT, mContent);
                startActivity(Intent.createChooser(intent, "发送日志文件"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each report button first records its source root, then opens the naming dialog tagged
        // with the matching log type.
        if (view.getId() == R.id.btn_report_log) {
            appLogRootDirPath = MxLogFileUtil.getTodayLogFilePath(mContext);
            showModifyFileNameDialog(TODAY_LOG);
        }
        if (view.getId() == R.id.btn_report_log_all) {
            appLogRootDirPath = MxLogFileUtil.getAllLogFileRootDir();
            showModifyFileNameDialog(ALL_LOG);
        }
        if (view.getId() == R.id.btn_report_log_anr) {
            appLogRootDirPath = MxLogFileUtil.getAnrLogFileRootPath();
            showModifyFileNameDialog(ANR_LOG);
        }
    }

    private void showModifyFileNameDialog(final int logType) {
        // Subject is the last path segment of the chosen root with any .zip removed, e.g. /x/logs/
        // gives "logs 日志文件". The body embeds the app name.
        mSubject = new File(appLogRootDirPath).getName().replace(".zip", "") + " 日志文件";
        mContent = "Hi！\n这是 “" + MxLogFileUtil.getAppName(MxLogCatcherAty.this) + "” App的日志文件，请查收！";
        mMailSendInfo.setSubject(mSubject);
        mMailSendInfo.setContent(mContent);
        // Cancelling still zips, passing an empty name so the default archive name is used;
        // confirming passes the typed name.
        mModifyFileNameDialog = new ModifyFileNameDialog(this, new IDialogClickListsner() {
            @Override
            public void onCancel() {
                modifyNameAndZipFile(logType, "");
            }

            @Override
            public void onSure(String fileName, String desc) {
                modifyNameAndZipFile(logType, fileName);
            }
        });
        mModifyFileNameDialog.show();
    }

    private void modifyNameAndZipFile(int logType, String fileName) {
        //如果是当天的日志
        if (logType == TODAY_LOG) {
            orginPath = appLogRootDirPath + MxLogFileUtil.getDefaultTodayLogFileName(mContext);
            if (!TextUtils.isEmpty(fileName)) {
                destPath = appLogRootDirPath + fileName + ".zip";
            } else {
                destPath = orginPath + ".zip";
            }
        }
        //如果是全部日志
        if (logType == ALL_LOG) {
            orginPath = appLogRootDirPath + MxLogFileUtil.getDefaultAllLogFileName(mContext);
            if (!TextUtils.isEmpty(fileName)) {
                destPath = appLogRootDirPath + fileName + ".zip";
            } else {
                destPath = orginPath + ".zip";
            }
        }
        //如果是Anr日志
        if (logType == ANR_LOG) {
            // The ANR source is the tombstones directory, while the archive is still written under
            // appLogRootDirPath.
            orginPath = anrLogRootDirPath;
            if (!TextUtils.isEmpty(fileName)) {
                destPath = appLogRootDirPath + fileName + ".zip";
            } else {
                destPath = appLogRootDirPath + MxLogFileUtil.getDefaultAnrLogFileName(mContext) + ".zip";
            }
        }
        zipLogFileDir(orginPath, destPath);
    }

    private void zipLogFileDir(String originPath, String zipPath) {
        // One status buffer collects the delete message and then the success or missing-file
        // message, so the view shows both in order.
        StringBuffer sb = new StringBuffer();
        File originLogFile = new File(originPath);
        //删除同名zip文件
        delteOutDateLog(sb, zipPath);
        //压缩文件
        if (originLogFile.exists()) {
            // Zips only when the source exists, and the path returned by zipEncrypt is the one
            // shown to the user.
            String destFilePath = MxZipTool.zipEncrypt(originPath, zipPath, true);
            showSuceessZipTip(sb, destFilePath);
        } else {
            //如果log文件不存在
            showNoFileWarning(sb);
        }
    }

    private void showSuceessZipTip(StringBuffer sb, String zipFilePath) {
        // On success, shows the status text, reveals the send section and hides the settings link.
        sb.append("压缩成功，log压缩包路径：" + zipFilePath + "\n");
        mTvReportLog.setText(sb);
        mLlSendLog.setVisibility(View.VISIBLE);
        mTvModifySettings.setVisibility(View.GONE);

    }

    private void showNoFileWarning(StringBuffer sb) {
        // On a missing source, hides the send section and shows the settings link instead,
        // pointing the user toward the app's settings page.
        sb.append(String.format(getResources().getString(R.string.log_file_no_exist), MxLogFileUtil.getAppName(MxLogCatcherAty.this)));
        mTvReportLog.setText(sb);
        mLlSendLog.setVisibility(View.GONE);
        mTvModifySettings.setVisibility(View.VISIBLE);
    }

    /**
     * The destPath here is the parameter, not the field of the same name. If that file exists, it
     * is deleted, the deletion is reported in the status view, and the send section is hidden
     * until a new archive succeeds. The File is returned whether or not it existed.
     */
    private File delteOutDateLog(StringBuffer sb, String destPath) {
        File file = new File(destPath);
        if (file.exists()) {
            MxLogFileUtil.deleteFile(file);
            sb.append("正在删除过期log...\n");
            mTvReportLog.setText(sb);
            mLlSendLog.setVisibility(View.GONE);
        }
        return file;
    }
}
