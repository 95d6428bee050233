/*
 * Gives the panel page Bluetooth GATT access to one device MAC through the gatt object.
 * connectDevice remembers the page's handler and starts a scan for the MAC. writeData sends JSON
 * bytes, and disconnetGatt drops the link. Results from BleViewModel come back through a callback
 * that rewraps code and data and pushes them as progress to the last stored handler. Until
 * connectDevice has stored a handler, those results are logged but not forwarded.
 */
package com.belderix.bta.page.device.home.panel;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import belderix.sdk.ilop.belderix_component.bleGatt.BleViewModel;
import belderix.sdk.ilop.belderix_component.bleGatt.Callback;

import org.json.JSONException;

import qk.sdk.mesh.meshsdk.mesh.BleMeshManager;
import qk.sdk.mesh.meshsdk.util.LogUtil;

import wendu.dsbridge.CompletionHandler;

public class GattBridgeJsApi {

    BleViewModel bleViewModel;
    String mac;
    CompletionHandler mHandler;

    public GattBridgeJsApi(Context context, String mac) {
        this.bleViewModel = new BleViewModel(new BleMeshManager(context), context, callback);
        this.mac = mac;
    }

    /**
     * Each message is parsed with fastjson and copied into an org.json object holding only code
     * and data. It is sent with setProgressData, which keeps the handler open for later messages.
     */
    private Callback callback = new Callback<String>() {
        @Override
        public void call(String data) {
            LogUtil.d("GattBleMananger",data);
            JSONObject jsonObject = JSONObject.parseObject(data);
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                json.put("code",jsonObject.get("code"));
                json.put("data",jsonObject.get("data"));
                if (mHandler != null) {
                    mHandler.setProgressData(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @JavascriptInterface
    public void connectDevice(Object msg, CompletionHandler handler) {
        // Stores the handler so later callback results go to this call; a second connect replaces
        // it.
        mHandler = handler;
        LogUtil.d("GATTBRIDGEJS====","START SCRAN::"+mac);
        if (mac!=null){
            bleViewModel.startScran(mac);
        }
    }

    @JavascriptInterface
    public void writeData(Object msg, CompletionHandler handler) {
        // Writes the bytes of the message's data member as JSON text. For example,
        // {"data":{"on":1}} writes the bytes of {"on":1}.
        JSONObject params = JSON.parseObject(msg.toString()).getJSONObject("data");
        bleViewModel.writeData(params.toJSONString().getBytes());
    }

    @JavascriptInterface
    public void disconnetGatt(Object msg, CompletionHandler handler) {
        bleViewModel.disconnect();
    }


    /**
     * Called from the activity's onDestroy to stop scanning and disconnect.
     */
    public void onDestroy(){
        bleViewModel.stopScan();
        bleViewModel.disconnect();
    }

}
