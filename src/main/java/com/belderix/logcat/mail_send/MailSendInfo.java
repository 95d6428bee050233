/*
 * Plain holder for one mail, filled from MxLogCatcherConfig and the log screen and read by
 * MultiMailSend. It has no checks.
 */
package com.belderix.logcat.mail_send;

/**
 * One log mail: the SMTP account it is sent from, the recipient (name and address), subject and
 * text.
 */
public class MailSendInfo {
    private String host;
    /**
     * 465 is the SMTP-over-SSL port that MultiMailSend connects to directly.
     */
    private int port = 465;
    private String userName;
    private String password;
    /**
     * MultiMailSend uses this as the display name of the recipient in the To header, not as a
     * sender address.
     */
    private String fromAddressMaster;
    private String toAddress;
    private String subject;
    private String content;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    /**
     * The user name serves both as the AUTH LOGIN name and as the From address.
     */
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFromAddressMaster() { return fromAddressMaster; }
    public void setFromAddressMaster(String fromAddressMaster) { this.fromAddressMaster = fromAddressMaster; }
    public String getToAddress() { return toAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }
    /**
     * Subject and content go through String.valueOf when sent, so a null arrives as the text
     * "null".
     */
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
