/*
 * Bridges JavaScript running in a WebView and the native SDK: JavaScript calls the
 * @JavascriptInterface methods to exit, forward touches, read the stored WebView size and read the
 * TV/phone flag. Native code calls setWebViewData so each layout pass stores the view's measured
 * size and on-screen position in SharedPreferences. getTouchPoint later adds that stored offset to
 * the coordinates JavaScript reports and hands a JSON touch event to SdkHelper.onSceneChange.
 * sendEventMessage turns a JSON key event into a javascript: URL and saves the TV flag. The
 * preference files "webview_size", "webview_xy" and "tvOrPhone" are the shared state, reached
 * through an Application obtained by reflection.
 */
package com.lordalia.ysdk.business;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class JsInvokePlugin {
    private static final String TAG = "JsInvokePlugin";

    public static JsInvokePlugin instance;

    // Creates the shared instance on first use, rechecking under the class lock so two threads
    // that both see null still create only one.
    public static JsInvokePlugin getInstances() {
        if(instance == null){
            synchronized(JsInvokePlugin.class){
                if(instance == null){
                    instance = new JsInvokePlugin();
                }
            }
        }
        return instance;
    }
    // Scene name that exitGame passes to SdkHelper.onSceneChange.
    public final String rqexitui = "rqexitui";

    @JavascriptInterface
    public void exitGame() {
        Log.i(TAG,"exitGame");
        SdkHelper.onSceneChange(rqexitui);
    }

    @JavascriptInterface
    public void touchByJsMessage(String message) {
        // The JSON text built by getTouchPoint is sent as the scene string, so the message must be
        // in the comma-separated form that getTouchPoint parses.
        SdkHelper.onSceneChange(getTouchPoint(message));
    }

    @JavascriptInterface
    public static String getWebViewSize(String message) {
        Log.i(TAG,"getWebViewSize: "+message);
        String sendMsg = "can not send message";
        // Expects "key=value", where the value is parsed as a boolean. For "isTv=true", strings[1]
        // is "true". A message with no '=' leaves only strings[0], so strings[1] throws.
        String []strings = message.split("=");
        String string1 = strings[1];
        int length = string1.length();
        // substring(0, length) is the whole value, and parseBoolean is true only for "true" in any
        // case. Any other value skips the branch and returns "can not send message".
        boolean isTv = Boolean.parseBoolean(string1.substring(0, length));
        if (isTv) {
            Application context = getApplicationByReflection();
            SharedPreferences webViewSize = context.getSharedPreferences("webview_size", Context.MODE_PRIVATE);
            // Both sizes read 0 until saveWebViewSize has run, giving "type=0,width=0,height=0".
            int width = webViewSize.getInt("width",0);
            int height = webViewSize.getInt("height",0);
            sendMsg = "type=0" + "," + "width=" + width + "," + "height=" + height;
            Log.i(TAG, "getWebViewSize: "+sendMsg);
        }
        return sendMsg;
    }

    @JavascriptInterface
    public static boolean isTvOption(){
        Application context = getApplicationByReflection();
        SharedPreferences tvOrPhone = context.getSharedPreferences("tvOrPhone", Context.MODE_PRIVATE);
        // Defaults to true when setTVOption has never stored a value.
        boolean isTV = tvOrPhone.getBoolean("isTV",true);
        Log.i(TAG,"isTvOption: "+isTV);
        return isTV;
    }


    public String getTouchPoint(String message) {
        Log.i(TAG,"getTouchPoint: "+message);
        JSONObject jsonObject;
        // Expects at least three comma-separated parts, each with a seven-character prefix that is
        // dropped. For example "action=1" yields "1". Fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String []strings = message.split(",");
        String x = strings[0].substring(7,strings[0].length());
        String y = strings[1].substring(7,strings[1].length());
        String action = strings[2].substring(7,strings[2].length());

        Application context = getApplicationByReflection();
        SharedPreferences webXoy = context.getSharedPreferences("webview_xy", Context.MODE_PRIVATE);
        int divWebViewX = webXoy.getInt("webview_x",0);
        int divWebViewY = webXoy.getInt("webview_y",0);

        // Shifts the WebView-relative point by the view's stored screen position. With x "12.5"
        // and webview_x 100, dx is 112.5. The offset is 0 if saveViewLocation never ran.
        float dx =Float.parseFloat(x)+Float.parseFloat(divWebViewX+"");
        float dy =Float.parseFloat(y)+Float.parseFloat(divWebViewY+"");

        Log.i(TAG,"getTouchPoin:"+"   webview_x: "+divWebViewX+"  webview_y: "+divWebViewY+" x:"+dx+"  y:"+dy+" action:"+action);
        jsonObject = new JSONObject();
        try {
            jsonObject.put("jsonType", "touchEvent");
            // Integer.valueOf throws NumberFormatException for a non-integer action. That
            // exception is not a JSONException, so it escapes this catch.
            jsonObject.put("action", Integer.valueOf(action));
            jsonObject.put("x", dx);
            jsonObject.put("y", dy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG,"getTouchPoint: "+jsonObject.toString());
        return jsonObject.toString();
    }

    public static void saveWebViewSize(Context context, View view) {
        // Measured sizes are 0 before the view's first measure pass.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        String webViewSize = "width=" + width + "," + "height=" + height;
        Log.i(TAG,"webViewSize"+webViewSize);
        SharedPreferences.Editor webViewSizeSP = context.getSharedPreferences("webview_size", Context.MODE_PRIVATE).edit();
        webViewSizeSP.putInt("width", width);
        webViewSizeSP.putInt("height", height);
        // commit writes synchronously, so a later read in getWebViewSize sees the new values.
        webViewSizeSP.commit();
    }

    public static void saveViewLocation(Context context, View view) {
        // A null view leaves the previous position untouched.
        if(view == null) {
            return;
        }
        int[] location = new int[2];
        // Fills location with the view's top-left corner in screen coordinates: [0] is x and [1]
        // is y.
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        String webViewLocation = " x="+ x + "," + "y=" + y;
        Log.i(TAG,"webViewLocation"+webViewLocation);
        SharedPreferences.Editor webViewLocationSP = context.getSharedPreferences("webview_xy", Context.MODE_PRIVATE).edit();
        webViewLocationSP.putInt("webview_x", x);
        webViewLocationSP.putInt("webview_y", y);
        webViewLocationSP.commit();
    }

    public static void setWebViewData(final Context context, final View view) {
        // The listener is never removed, so size and position are rewritten after every global
        // layout. The stored values stay 0 until the first layout after this call.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                saveWebViewSize(context,view);
                saveViewLocation(context,view);
            }
        });

    }

    // For {"action":"1","code":"2"} this builds "type=1,action=1,code=2". org.json getString also
    // turns numeric values into strings. If parsing fails or either key is missing, sendMessage
    // stays "" and setTv is skipped.
    public static String sendEventMessage(String message) {
        Log.i(TAG,"message "+message);
        JSONObject jsonObject;
        String sendMessage="";
        try {
            jsonObject = new JSONObject(message);
            String  action=jsonObject.getString("action");
            String code=jsonObject.getString("code");
            sendMessage = "type=1" + "," + "action=" + action + "," + "code=" + code;
            setTv(message);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG,"JSONException: "+ e.getMessage());
        }
        Log.i(TAG,"sendMessageToJs: "+sendMessage);
        // JSONObject.quote wraps the text in double quotes and escapes it, so it forms a valid
        // JavaScript string argument.
        return "javascript:sendMessageToJs("+JSONObject.quote(sendMessage)+")";
    }

    public static void setTv(String message){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
            // getString throws when "isTVOpt" is absent, so a missing key ends in the catch and
            // the flag stays unchanged. getBoolean accepts true/false or the strings
            // "true"/"false".
            if(jsonObject.getString("isTVOpt") != null){
                boolean isTvOpt = jsonObject.getBoolean("isTVOpt");
                setTVOption(isTvOpt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setTVOption(boolean isTV){
        Application context = getApplicationByReflection();
        SharedPreferences tvOrPhone = context.getSharedPreferences("tvOrPhone", Context.MODE_PRIVATE);
        SharedPreferences.Editor tvOrPhoneEdit = tvOrPhone.edit();
        tvOrPhoneEdit.putBoolean("isTV",isTV);
        tvOrPhoneEdit.commit();
        Log.i(TAG,"setTVOption: "+isTV);
    }

    public static Application getApplicationByReflection() {
        try {
            // Calls the hidden static ActivityThread.currentApplication(), so callers need no
            // Context argument.
            @SuppressLint("PrivateApi") Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Application) currentApplication.invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getApplicationByReflection: context???");
        }
        // Callers use the result without a null check, so a failed lookup surfaces as a
        // NullPointerException at the preferences call.
        return null;
    }

}
