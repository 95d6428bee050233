package com.belderix.logcat.mail_config;

import android.content.Context;

import com.belderix.logcat.mail_send.MailSendInfo;

import java.io.InputStream;
import java.util.Properties;

/**
 * The mail account for sending logs, from the app's assets file "log_catcher_mail.properties"
 * (mail.host, mail.port, mail.user, mail.password, mail.to, mail.to.name). Without that file the
 * account is empty (nothing can be mailed; the recipient can still be set on the screen).
 */
public class MxLogCatcherConfig {

    public static MailSendInfo getMailSendInfo(Context context) {
        try (InputStream in = context.getAssets().open("log_catcher_mail.properties")) {
            Properties p = new Properties();
            p.load(in);
            MailSendInfo info = new MailSendInfo();
            info.setHost(p.getProperty("mail.host"));
            info.setPort(Integer.parseInt(p.getProperty("mail.port", "465")));
            info.setUserName(p.getProperty("mail.user"));
            info.setPassword(p.getProperty("mail.password"));
            info.setToAddress(p.getProperty("mail.to"));
            info.setFromAddressMaster(p.getProperty("mail.to.name"));
            return info;
        } catch (Exception e) {
            MailSendInfo info = new MailSendInfo();
            info.setHost("");
            info.setPort(465);
            info.setUserName("");
            info.setPassword("");
            info.setToAddress("");
            info.setFromAddressMaster("");
            return info;
        }
    }
}
