/*
 * Stand-in for DSBridge-Android (wendu.dsbridge) DWebView: a WebView that exposes Java objects to
 * the page by namespace. dsbridge.js calls window._dsbridge.call("namespace.method", argsJson);
 * methods annotated @JavascriptInterface answer synchronously (method(Object)) or asynchronously
 * (method(Object, CompletionHandler)), the latter calling back into the page with evaluateJavascript.
 */
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private static final String TAG = "dsBridge";
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
        // The _dsb object here has only hasNativeMethod, closePage and dsinit, so the page cannot
        // hand Java-initiated call results back. In DSBridge it also offers returnValue, which
        // delivers results of calls Java makes into JavaScript.
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public Object hasNativeMethod(Object args) throws Exception {
                JSONObject jsonObject = (JSONObject) args;
                String[] nameStr = parseNamespace(jsonObject.getString("name").trim());
                String type = jsonObject.optString("type", "all").trim();
                Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
                if (jsb != null) {
                    boolean syn = findMethod(jsb, nameStr[1], false) != null;
                    boolean asyn = findMethod(jsb, nameStr[1], true) != null;
                    return ("all".equals(type) && (syn || asyn)) || ("asyn".equals(type) && asyn) || ("syn".equals(type) && syn);
                }
                return false;
            }

            @JavascriptInterface
            public void closePage(Object object) {
                if (getContext() instanceof Activity) {
                    mainHandler.post(() -> ((Activity) getContext()).finish());
                }
            }

            @JavascriptInterface
            public void dsinit(Object jsonObject) {
            }
        }, "_dsb");
    }

    /** Registers obj under namespace; its @JavascriptInterface methods become namespace.method. */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    private static String[] parseNamespace(String method) {
        int pos = method.lastIndexOf('.');
        String namespace = "";
        if (pos != -1) {
            namespace = method.substring(0, pos);
            method = method.substring(pos + 1);
        }
        return new String[]{namespace, method};
    }

    private static Method findMethod(Object jsb, String name, boolean async) {
        try {
            Method method = async
                    ? jsb.getClass().getMethod(name, Object.class, CompletionHandler.class)
                    : jsb.getClass().getMethod(name, Object.class);
            return method.getAnnotation(JavascriptInterface.class) != null ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private String call(String methodName, String argStr) {
        String error = "Js bridge called, but can't find a corresponded JavascriptInterface object, please check your code!";
        String[] nameStr = parseNamespace(methodName.trim());
        final JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
            if (jsb == null) {
                Log.e(TAG, error);
                return ret.toString();
            }
            Object arg = null;
            String callback = null;
            if (argStr != null && !argStr.isEmpty()) {
                JSONObject args = new JSONObject(argStr);
                if (args.has("_dscbstub")) {
                    callback = args.getString("_dscbstub");
                }
                if (args.has("data")) {
                    arg = args.get("data");
                }
            }
            Method method = findMethod(jsb, nameStr[1], true);
            if (method != null) {
                method.setAccessible(true);
                final String cb = callback;
                method.invoke(jsb, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        reply(retValue, true);
                    }

                    @Override
                    public void complete() {
                        reply(null, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        reply(value, false);
                    }

                    private void reply(Object retValue, boolean complete) {
                        if (cb == null) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("data", retValue);
                            String script = String.format("%s(%s.data);", cb, result.toString());
                            if (complete) {
                                script += "delete window." + cb;
                            }
                            evaluateJavascriptOnMain(script);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ret.put("code", 0);
                return ret.toString();
            }
            method = findMethod(jsb, nameStr[1], false);
            if (method == null) {
                Log.e(TAG, "Not find method \"" + methodName + "\" implementation! please check if the signature or namespace of the method is right ");
                return ret.toString();
            }
            method.setAccessible(true);
            Object retData = method.invoke(jsb, arg);
            ret.put("code", 0);
            ret.put("data", retData);
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Call failed: " + e);
            return ret.toString();
        }
    }

    private void evaluateJavascriptOnMain(final String script) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }
}
