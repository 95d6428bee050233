/*
 * Loads a saved scene, turns its action JSON into editable action objects, and reports the scene's
 * state to the edit view. It also deletes the scene, saves it, and fetches a device's abilities.
 * getSceneInfo parses each action into tcaActionList and sets the two validity flags, then picks
 * one view outcome from those flags and from the scene set through setScene. setScene should be
 * called before getSceneInfo, delScene or saveScene, since their paths read scene. Repository
 * callbacks post view updates through ThreadTools.runOnUiThread, except in getDeviceTsl, which
 * calls the view directly.
 */
package com.belderix.bta.page.scene.edit.scene;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment;
import com.belderix.bta.page.scene.create.scene.AbstractCreateScenePresenter;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;
import com.belderix.bta.page.scene.data.scene.DeviceServiceAction;
import com.belderix.bta.page.scene.network.IoTCallbackAdapter;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.utils.HSVutils;

import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;

public class EditScenePresenter extends AbstractCreateScenePresenter<EditSceneContract.View> implements EditSceneContract.Presenter {
    private final static String TAG = "EditScenePresenter";
    /**
     * Becomes true as soon as any parsed action has status "1", so a single usable action is
     * enough to set it; nothing in this class resets it.
     */
    boolean isAllActionHsValid = false;
    /**
     * Becomes true as soon as any parsed action has a status other than "1"; together with the
     * flag above it picks the outcome in getSceneInfo, and neither is cleared between calls.
     */
    boolean isOneActionHsInvalid = false;//存在一个条件或动作不可用


    /**
     * Registers this presenter with the view so the view can call back into it.
     */
    public EditScenePresenter(EditSceneContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void getSceneInfo(String id, boolean ignoreLimitation) {
        // ignoreLimitation sends a null type to the repository; otherwise the type "0" is sent.
        String type = ignoreLimitation ? null : "0";

        IntelligenceRepository.getInstance().getSceneInfo(id, type, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel result) {
                // Only code 200 with data counts as success; any other response takes the
                // getSceneInfoFail path at the end.
                if (result.code == 200 && result.data != null) {
                    JSONObject jsonObj = JSONObject.parseObject(result.data.toString());
                    JSONArray jsonArray = jsonObj.getJSONArray("actionsJson");

                    // A missing or empty actionsJson array adds no actions and leaves
                    // isAllActionHsValid false, so the view later gets allActionInvalid.
                    if (jsonArray!=null&&jsonArray.size()>0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject actionJson = JSONObject.parseObject(jsonArray.getString(i));
                            String uri = actionJson.getString("uri");
                            String status = actionJson.getString("status");
                            // The service URI is tested first because it also contains "device";
                            // the continue stops it from also being parsed as a property action.
                            if (uri.equals("action/device/invokeService")) {
                                // Status "1" marks a usable action; any other value, including
                                // "0", counts as unusable.
                                if (status.equals("1"))
                                    isAllActionHsValid = true;
                                else
                                    isOneActionHsInvalid = true;

                                DeviceServiceAction deviceServiceAction = new DeviceServiceAction();
                                deviceServiceAction.setUri(uri);
                                deviceServiceAction.setStatus(status);

                                JSONObject paramsObj = actionJson.getJSONObject("params");
                                deviceServiceAction.setDeviceName(paramsObj.getString("deviceName"));
                                deviceServiceAction.setNickName(paramsObj.getString("deviceNickName"));
                                deviceServiceAction.setProductKey(paramsObj.getString("productKey"));
                                deviceServiceAction.setIotId(paramsObj.getString("iotId"));

                                deviceServiceAction.setIdentifier(paramsObj.getString("serviceName"));
                                deviceServiceAction.setIdentifierName(paramsObj.getString("localizedServiceName"));
                                deviceServiceAction.setImageUrl(paramsObj.getString("productImage"));
                                // serviceArgs is stored whole as a Map, so the service's argument
                                // names and values pass through unchanged.
                                deviceServiceAction.setParams(paramsObj.getObject("serviceArgs", Map.class));
                                // Service actions are tagged with propertyType 2, unlike property
                                // actions, which get 1 for setProperty.
                                deviceServiceAction.setPropertyType(2);

                                tcaActionList.add(deviceServiceAction);

                                continue;
                            }
                            // Every other URI containing "device" becomes a property action; URIs
                            // without "device" match neither branch and add nothing to the list.
                            if (uri.contains("device")) {
                                DevicePropertyAction action = new DevicePropertyAction();
                                action.setUri(uri);
                                action.setStatus(status);
                                if (status.equals("1")) {
                                    isAllActionHsValid = true;
                                } else {
                                    isOneActionHsInvalid = true;
                                }

                                JSONObject paramsObj = actionJson.getJSONObject("params");
                                // The product key looks up the product config; a GATEWAY node type
                                // marks this action as a virtual button.
                                MxProduct mxProduct = ProductConfig.getMxProductByProductKey(paramsObj.getString("productKey"));
                                if (mxProduct != null) {
                                    if ("GATEWAY".equals(mxProduct.getNode_type())) {
                                        //虚拟按键
                                        action.setVirtualButtonType(true);
                                    }
                                }

                                // For a virtual button, propertyValue is the key into the virtual
                                // button map; a match supplies name, icon and label color, and a
                                // miss falls back to the device nickname and product image.
                                if (action.isVirtualButtonType()) {
                                    String propertyValue = paramsObj.getString("propertyValue");

                                    VirtualBtnBean btnBean = (VirtualBtnBean) DeviceDataCenter.getInstance().getVirtualBtnMapHashMap().get(propertyValue);
                                    if (btnBean != null) {
                                        action.setNickName(btnBean.getName());
                                        action.setImageUrl(btnBean.getIcon());
                                        action.setVirtualButtonImageColor(btnBean.getLabel_color());
                                    } else {
                                        action.setNickName(paramsObj.getString("deviceNickName"));
                                        action.setImageUrl(paramsObj.getString("productImage"));
                                    }
                                } else {
                                    action.setNickName(paramsObj.getString("deviceNickName"));
                                    action.setImageUrl(paramsObj.getString("productImage"));
                                }
                                // propertyName is stored both as the identifier and as the
                                // property name.
                                action.setIdentifier(paramsObj.getString("propertyName"));
                                action.setPropertyName(paramsObj.getString("propertyName"));
                                action.setDeviceName(paramsObj.getString("deviceName"));
                                action.setIotId(paramsObj.getString("iotId"));
                                action.setCompareSymbol(paramsObj.getString("compareType"));
                                // The value comes from propertyValue when that key is present,
                                // otherwise from compareValue.
                                if (paramsObj.containsKey("propertyValue")){
                                    // For the HSV color property the stored integer string is
                                    // converted int, then hex, then color, and the result is
                                    // stored as a string; a value that is not an integer makes
                                    // Integer.valueOf throw NumberFormatException.
                                    if (paramsObj.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX)){
                                        action.setValue(HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(paramsObj.getString("propertyValue"))))+"");
                                    }else
                                        action.setValue(paramsObj.getString("propertyValue"));
                                }else {
                                    if (paramsObj.getString("propertyName").equals(NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX))
                                        action.setValue(HSVutils.HEXtoColor(HSVutils.intToHex(Integer.valueOf(paramsObj.getString("compareValue"))))+"");
                                    else
                                        action.setValue(paramsObj.getString("compareValue"));
                                }
                                // Missing localized names become empty strings, not null.
                                if (paramsObj.containsKey("localizedPropertyName")) {
                                    action.setIdentifierName(paramsObj.getString("localizedPropertyName"));
                                } else {
                                    action.setIdentifierName("");
                                }
                                if (paramsObj.containsKey("localizedCompareValueName")) {
                                    action.setValueDescription(paramsObj.getString("localizedCompareValueName"));
                                } else {
                                    action.setValueDescription("");
                                }
                                // Only setProperty gets propertyType 1; other device URIs leave
                                // the type as DevicePropertyAction sets it.
                                if (uri.equals("action/device/setProperty")) {
                                    action.setPropertyType(1);
                                }
                                tcaActionList.add(action);
                                continue;
                            }

                        }
                    }
                    // Outcome order: no usable action gives allActionInvalid; otherwise any
                    // unusable action gives sceneInvalid; otherwise the scene's own valid and
                    // oldScene flags decide. For example, statuses "1" and "0" set both flags and
                    // give sceneInvalid.
                    if (!isAllActionHsValid) {
                        //所有动作都不可用
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.getSceneInfoSuccess();
                                view.allActionInvalid();
                            }
                        });

                    } else if (isOneActionHsInvalid) {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.getSceneInfoSuccess();
                                view.sceneInvalid();
                            }
                        });
                    } else {
                        // Reached only when every parsed action had status "1"; scene must already
                        // be set here. A scene that is neither valid nor old is still shown as
                        // invalid.
                        if (!scene.valid && !scene.oldScene) {
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.getSceneInfoSuccess();
                                    view.sceneInvalid();
                                }
                            });
                        } else
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.getSceneInfoSuccess();
                                }
                            });
                    }
                } else {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure paths check view for null before use; the success paths
                            // above do not.
                            if (view != null) view.getSceneInfoFail();
                        }
                    });
                }

            }

            @Override
            public void onFail(Exception e) {

                // A transport exception is reported to the view the same way as a non-200
                // response.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) view.getSceneInfoFail();
                    }
                });
            }
        });
    }


    @Override
    public void setScene(Scene scene) {
        // Stores the scene that getSceneInfo reads for valid and oldScene, and that delScene and
        // saveScene use.
        this.scene = scene;
    }

    @Override
    public void getDeviceTsl(String iotID) {

        // The callback adapter receives the application context from Util; the 2 passed here is
        // sent to the repository unchanged.
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotID, 2, new IoTCallbackAdapter<ThingAbilityWithTsl>(Util.getApplication()) {
            @Override
            protected void onResponse(ThingAbilityWithTsl data) {
                // Unlike the other methods, this result goes straight to the view without
                // runOnUiThread.
                view.getDeviceTslSuccess(data);
            }

            @Override
            public void onFailureOverrideThis(Exception e) {
                // The adapter's own failure handling runs first, then the view is told.
                super.onFailureOverrideThis(e);
                view.getDeviceTslFail();
            }
        });
    }

    @Override
    public void delScene() {
        // Deletes by scene.id, so setScene must have run first.
        IntelligenceRepository.getInstance().deleteScene(scene.id, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel result) {
                if (result.code == 200) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) view.delSceneSuccess();
                        }
                    });
                } else {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-200 reply passes the server's message to the view; an
                            // exception in onFail passes null instead.
                            if (view != null) view.delSceneFail(result.message);
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) view.delSceneFail(null);
                    }
                });
            }
        });
    }

    @Override
    public void saveScene() {
        // saveAndcheck builds the request from the current edit state; a null result stops the
        // save before any loading indicator or request.
        SceneInfo sceneInfo = saveAndcheck();
        if (sceneInfo != null) {
            // The loading indicator is shown only once a request is actually sent.
            view.showLoading("");
            IntelligenceRepository.getInstance().updateScene(sceneInfo, new IIntelligenceCallback() {
                @Override
                public void onSuccess(ResponseModel result) {
                    if (result.code == 200) {
                        ALog.d(TAG, "更新场景成功");
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) view.upDataSceneSuccess();
                            }
                        });
                    } else {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Update failures pass localizedMsg, while delete failures pass
                                // message.
                                if (view != null) view.upDataSceneFail(result.localizedMsg);
                            }
                        });
                        ALog.d(TAG, "更新场景失败");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ALog.d(TAG, "更新场景失败");

                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An exception gives the view a null message, so the view must handle
                            // a missing error text.
                            if (view != null) view.upDataSceneFail(null);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void die() {

    }
}
