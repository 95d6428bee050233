/*
 * Answers the page's getStatus call with whether a network is connected, as the text "true" or
 * "false", together with a fixed type of "WIFI".
 */
package com.belderix.bta.page.device.home.panel;

import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * 获取网络状态
 */
public class NetworkBridgeJsApi {
	@JavascriptInterface
	public void getStatus(Object msg, CompletionHandler handler) {
		boolean isConnected = NetworkUtils.isConnected();
		try {
			JSONObject result = new JSONObject();
			result.put("status", isConnected+"");
			result.put("type", "WIFI");
			handler.complete(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
