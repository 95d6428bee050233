/*
 * Reply to a share request: the record id and an agree value.
 */
package com.belderix.bta.page.message.data;

public class ShareMsgReplyDes {
    public String recordId;
    public int agree;

}
