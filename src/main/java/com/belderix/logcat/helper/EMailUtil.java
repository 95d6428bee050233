package com.belderix.logcat.helper;

import com.belderix.logcat.mail_send.MailSendInfo;
import com.belderix.logcat.mail_send.MultiMailSend;

/**
 * Mails a log archive to the configured recipient (blocking).
 */
public class EMailUtil {

    public static void sendCSVFilByJavaMail(MailSendInfo info, String filePath, MultiMailSend.ISendMailListener listener) {
        new MultiMailSend(info).send(filePath, listener);
    }
}
