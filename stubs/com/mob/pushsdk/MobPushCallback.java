/*
 * Stand-in for MobPush (com.mob.pushsdk) MobPushCallback: an asynchronous answer from the SDK.
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
