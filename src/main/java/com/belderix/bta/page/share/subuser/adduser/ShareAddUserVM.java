/*
 * Asks the server for a share QR key for the given device ids at /uc/generateShareQrCode (version
 * 1.0.2). It renders the key as a 300x300 QR bitmap and posts it to the bitmap LiveData, which the
 * activity observes. Failures are silent: onFail does nothing and parse or render errors are only
 * printed, so bitmap then receives no value.
 */
package com.belderix.bta.page.share.subuser.adduser;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.share.utils.EncodingUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAddUserVM extends ViewModel {
    /**
     * postValue is used because the API callback may run off the main thread; observers receive
     * the value on the main thread.
     */
    public MutableLiveData<Bitmap> bitmap = new MutableLiveData<>();

    public void getQR(List<String> selectShareIotIdsList) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotIdList", selectShareIotIdsList);
        BaseApiClient.send("/uc/generateShareQrCode", "1.0.2", params, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // Expects a JSONObject with a "qrKey" string. A failed cast or a QR render
                    // error falls into the catch below.
                    JSONObject jsonObject = (JSONObject) o;
                    String qrApiKey = jsonObject.getString("qrKey");
                    Bitmap qrCode = EncodingUtils.createQRCode(qrApiKey, 300, 300, null);
                    bitmap.postValue(qrCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int i, String s) {

            }
        });

    }

}
