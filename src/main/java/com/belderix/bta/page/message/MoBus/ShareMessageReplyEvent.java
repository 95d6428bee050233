/*
 * Carries a reply code and its share message over EventBus; the share fragment passes true for
 * code 1, false for code 0, and ignores other codes or a null message.
 */
package com.belderix.bta.page.message.MoBus;

import com.belderix.bta.page.message.data.ShareMessageItemData;

public class ShareMessageReplyEvent {
    private int mReplyCode;
    private ShareMessageItemData shareMessageData;

    public void setReplyCode(int code){
        mReplyCode = code;
    }
    public int getReplyCode(){
        return mReplyCode;
    }

    public void setShareMessageData(ShareMessageItemData data){
        shareMessageData = data;
    }
    public ShareMessageItemData getShareMessageData(){
        return shareMessageData;
    }
}
