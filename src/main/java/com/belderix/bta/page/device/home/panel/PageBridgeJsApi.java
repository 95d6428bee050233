/*
 * Serves the page object of the panel web view. It reports which app pages are available, opens
 * app pages with extras, closes the panel, and reports platform information and bar heights. The
 * activity stores the device category, group id and master nickname through saveDeviceInfo right
 * after creating it. go then copies those values into every page it opens.
 */
package com.belderix.bta.page.device.home.panel;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.aliyun.iot.push.utils.ALog;
import com.blankj.utilcode.util.AppUtils;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.utils.StatusBarUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class PageBridgeJsApi {
	public static final String TAG = "PageBridgeJsApi";

	Context context;
	IBelderixPanelView view;
	private String deviceCategoryKey;
	private String groupId;
	private String masterDeviceNikeName;
	public PageBridgeJsApi(Context context,IBelderixPanelView view) {
		this.context = context;
		this.view = view;
	}
	public void saveDeviceInfo(String deviceCategoryKey,String groupId,String masterDeviceNikeName){
		this.deviceCategoryKey = deviceCategoryKey;
		this.groupId = groupId;
		this.masterDeviceNikeName = masterDeviceNikeName;
	}
	@JavascriptInterface
	public void has(Object msg, CompletionHandler handler) {
		String openPage = msg.toString();
		ALog.e(TAG,openPage);
		// Only the two listed routes are reported as available, answered with "1"; any other route
		// gets null.
		if("page/device/detail".equals(openPage) || "page/device/group_info".equals(openPage)){
			handler.complete("1");
		}else{
			handler.complete(null);
		}
	}

	@JavascriptInterface
	public void go(Object msg, CompletionHandler handler) {
		ALog.e(TAG, msg.toString());
		try {
			Bundle bundle = new Bundle();
			JSONObject params = new JSONObject(msg.toString());
			String packageName = AppUtils.getAppPackageName();
			String path = packageName + "/" + params.getString("path");
			if (params.has("protocol") && "belderix".equalsIgnoreCase(params.getString("protocol"))) {
				path = "belderix://" + path;
			} else {
				path = "https://" + path;
			}
			//query
			if (params.has("query")) {
				// Each query entry becomes a string extra; values are read with getString, so
				// numbers arrive as text.
				JSONObject query = params.getJSONObject("query");
				Iterator<String> iterator = query.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					bundle.putString(key, query.getString(key));
				}
			}
			//携带设备类型
			bundle.putString("panel_device_category_key", deviceCategoryKey);
			// These three panel_ extras are added after the query entries, so query keys with the
			// same names are overwritten.
			bundle.putString("panel_group_id", groupId);
			bundle.putString("panel_group_master", masterDeviceNikeName);
			// The context is cast to BelderixPanelActivity, so this bridge must be created with
			// that activity as its context.
			PluginUnitUtils.OpenPluginUnit((BelderixPanelActivity) context, path, bundle);
			handler.complete();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void closeWebView(Object msg, CompletionHandler handler) {
		view.finishActivity();
		handler.complete();
	}

	@JavascriptInterface
	public void getPlatformInfo(Object msg, CompletionHandler handler) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("platform", "android");
			jsonObject.put("version", AppUtils.getAppVersionName());
			handler.complete(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void setTitle(Object msg) {
	}

	@JavascriptInterface
	public void getBarHeight(Object msg, CompletionHandler handler) {
		try {
			JSONObject jsonObject = new JSONObject();
			ALog.e("===StatusBarHeight====",StatusBarUtil.getStatusBarHeight(context)+"");
			// Reports one third of the status bar height as top and 0 as bottom. For example, a
			// 75-pixel bar gives top 25, and integer division drops any remainder.
			jsonObject.put("top", StatusBarUtil.getStatusBarHeight(context)/3);
			jsonObject.put("bottom", 0);
			handler.complete(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
