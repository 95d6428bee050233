/*
 * Message object with a type string, meant to match one of the three constants, and an optional
 * map of extra data; type defaults to empty and extraData to null.
 */
package com.belderix.bta.page.device.home.event;

import java.io.Serializable;
import java.util.Map;

public class TabFragmentMessage implements Serializable {

    public final static String MESSAGE_TYPE_EDIT = "MESSAGE_TYPE_EDIT";
    public final static String MESSAGE_TYPE_UPDATAREFRESH = "MESSAGE_TYPE_UPDATAREFRESH";
    public final static String MESSAGE_TYPE_REMORE_SHARE_VIEW = "MESSAGE_TYPE_REMORE_SHARE_VIEW";
    public String type = "";
    public Map<String, Object> extraData = null;
}
