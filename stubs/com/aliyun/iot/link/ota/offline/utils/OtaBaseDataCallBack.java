/*
 * Stand-in for the Living SDK offline-OTA callback com.aliyun.iot.link.ota.offline.utils.OtaBaseDataCallBack.
 * A generic class (not an interface): OtaApiClient reads T from the subclass's generic superclass.
 */
package com.aliyun.iot.link.ota.offline.utils;

public abstract class OtaBaseDataCallBack<T> {
    public abstract void onSuccess(T data);

    public abstract void onFail(int code, String msg);
}
