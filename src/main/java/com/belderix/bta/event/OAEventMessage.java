/*
 * Plain message holding a numeric code, a type string, a success flag and a text message, all
 * public and mutable. The no-argument constructor leaves every field at its default. The
 * three-argument one sets type, success and message but leaves code at 0, so code must be assigned
 * directly.
 */
package com.belderix.bta.event;

public class OAEventMessage {

    /**
     * Each type name's string value equals its constant name, so a type can be compared with
     * equals against these constants.
     */
    public static final String FISH_EMAIL_ACT = "FISH_EMAIL_ACT";
    public static final String FISH_PHONE_ACT = "FISH_PHONE_ACT";
    public static final String LOGIN_ALI = "LOGIN_ALI";
    public static final String FISH_CHECK_SMS_ACT = "FISH_CHECK_SMS_ACT";
    public static final String FISH_LOGIN_ACT = "FISH_LOGIN_ACT";
    public static final String FISH_LOGOUT_OTHER = "FISH_LOGOUT_OTHER";
    public static final String FISH_LOGOUT_OTHER1 = "FISH_LOGOUT_OTHER1";
    public static final String FISH_LOGOUT_ACCOUNT = "FISH_LOGOUT_ACCOUNT";
    public static final String FISH_LOGIN_THIRD_REGISTER = "FISH_LOGIN_THIRD_REGISTER";
    public static final String NEED_DOWN_MESH_RULE = "NEED_DOWN_MESH_RULE";
    public int code;
    public String type;
    public boolean success;
    public String message;

    public OAEventMessage() {
    }

    public OAEventMessage(String type, boolean success, String message) {
        this.type = type;
        this.success = success;
        this.message = message;
    }
}
