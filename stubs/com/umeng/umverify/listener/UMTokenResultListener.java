/*
 * Stand-in for Umeng one-key login (com.umeng.umverify) UMTokenResultListener: token results as
 * JSON strings ({"code","msg","token"}).
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
