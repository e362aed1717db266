/*
 * Drives a Geetest GT3 captcha from Dart. A "start" call keeps its JSON argument, builds the GT3
 * utility on first use and starts the custom flow. When the SDK calls onButtonClick, that stored
 * JSON is handed over as api1 data. The listener answers the one pending Dart result with the
 * dialog result as a map, or with an error on close or failure; in those error cases it also
 * destroys the utility so the next start rebuilds it. The service node survives these rebuilds and
 * rotates on certain failure codes, and subclasses must set activity before any call.
 */
package com.velsania.wikibit.flutter_plugins.geetes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallHandler implements MethodChannel.MethodCallHandler {
   /**
    * Set by the subclass constructor; used to build the utility, read default preferences and post
    * replies to the UI thread.
    */
   public Activity activity;
   public static String TAG = CallHandler.class.getSimpleName();
    /* GT3 *********************************/
    private GT3GeetestUtils gt3GeetestUtils;
    /**
     * Created by geetestInit and kept afterwards; onButtonClick and RequestAPI1 write api1 data
     * into it before calling getGeetest.
     */
    private GT3ConfigBean gt3ConfigBean;
    /**
     * Null until the first init, then chosen by country, advanced by onFailed, and reused by every
     * later init even after the utility is destroyed.
     */
    private GT3ServiceNode serviceNode;
    /**
     * Passed to AddressUtils when RequestAPI1 and RequestAPI2 build their addresses.
     */
    private RiskTypeEnum riskTypeEnum = RiskTypeEnum.SLIDE;


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if(call.method.equals("start"))
        {
            // The argument must be JSON text; it is kept as is so that onButtonClick parses the
            // arguments of the most recent start.
            api1Json= call.arguments.toString();
            Map<String, Object> mapx = jsonToMap(api1Json);
            // The utility is built once and reused until close, failure or success sets it to
            // null; the listener answers the latest start, once.
            myResult = result;
            if (gt3GeetestUtils == null) {
                // The first start needs a "lan" key in the parsed map, since its value becomes the
                // captcha language.
                geetestInit(mapx.get("lan").toString());
            }
            gt3GeetestUtils.startCustomFlow();
        }

    }

    /**
     * Argument text of the last start, parsed again in onButtonClick.
     */
    private String api1Json;
    private MethodChannel.Result myResult;

    private void geetestInit(String lang) {
        gt3GeetestUtils = new GT3GeetestUtils(activity);

        gt3ConfigBean = new GT3ConfigBean();
        gt3ConfigBean.setPattern(1);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Both flags default to true when the preference keys were never written.
        gt3ConfigBean.setUnCanceledOnTouchKeyCodeBack(sharedPreferences.getBoolean("settings_switch_key_back", true));
        gt3ConfigBean.setCanceledOnTouchOutside(sharedPreferences.getBoolean("settings_switch_background", true));
        // Example: "pt" becomes "pt-PT", while "en" or "zh" pass through unchanged.
        if ("pt".equals(lang)) {
            lang = "pt-PT";
        }
        gt3ConfigBean.setLang(lang);
        // Timeouts are stored as strings and parsed here, falling back to
        // Constants.TIMEOUT_DEFAULT, which is "10000"; a non-numeric stored value makes parseInt
        // throw out of start.
        gt3ConfigBean.setTimeout(Integer.parseInt(sharedPreferences.getString("settings_timeout_load_web", Constants.TIMEOUT_DEFAULT)));
        gt3ConfigBean.setWebviewTimeout(Integer.parseInt(sharedPreferences.getString("settings_timeout_h5", Constants.TIMEOUT_DEFAULT)));


        String country = Locale.getDefault().getCountry();

        // Example: with default locale country "CN" the first init uses NODE_CHINA, and with "US"
        // it uses NODE_NORTH_GOOGLE; later inits keep whatever node onFailed left.
        if (serviceNode == null) {
            if ("CN".equals(country)) {
                serviceNode = GT3ServiceNode.NODE_CHINA;
            } else {
                serviceNode = GT3ServiceNode.NODE_NORTH_GOOGLE;
            }
            // 设置请求api1的服务节点
            gt3ConfigBean.setGt3ServiceNode(serviceNode);
        } else {

            // 设置请求api1的服务节点
            gt3ConfigBean.setGt3ServiceNode(serviceNode);
            Log.e(TAG, "GT3BaseListener-->onFailed-->Init" + serviceNode.toString());

        }

        // 设置bean文件监听回调
        gt3ConfigBean.setListener(new GT3Listener() {
            @Override
            public void onDialogReady(String msg) {
                Log.e(TAG, "GT3BaseListener-->onDialogReady-->" + msg);
            }

            @Override
            public void onReceiveCaptchaCode(int code) {
                Log.e(TAG, "GT3BaseListener-->onReceiveCaptchaCode-->" + code);

                // Only code 1 shows the success dialog; any other code is just logged.
                if (code == 1 && gt3GeetestUtils != null) {
                    gt3GeetestUtils.showSuccessDialog();
                }
            }

            @Override
            public void onDialogResult(final String result) {
                Log.e(TAG, "GT3BaseListener-->onDialogResult-->" + result);

                try {
                    if(myResult!=null){
                        // The SDK result string is converted so Dart receives nested maps whose
                        // leaf values are strings; if it is not valid JSON, jsonToMap returns null
                        // and Dart gets null.
                        Map<String, Object>  mapx = jsonToMap(result);
                        myResult.success(mapx);
                        myResult = null;
                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage() );
                }

            }

            @Override
            public void onStatistics(String result) {
                Log.e(TAG, "GT3BaseListener-->onStatistics-->" + result);
            }

            @Override
            public void onClosed(int num) {
                Log.e(TAG, "GT3BaseListener-->onClosed-->" + num);

                try {
                    if(myResult!=null){
                        // The error reply, unless the result was already answered, and teardown run
                        // on the UI thread; the next start then builds a fresh utility.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myResult != null) {
                                    myResult.error("cancel","cancel",null);
                                    myResult = null;
                                }
                                if (gt3GeetestUtils != null) {
                                    gt3GeetestUtils.destory();
                                    gt3GeetestUtils =null;
                                }
                                }

                        });

                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage() );
                }
            }

            @Override
            public void onSuccess(String result) {
                // Success only tears down the utility and sends no reply; the Dart result is
                // answered in onDialogResult.
                if (gt3GeetestUtils!=null) {
                    gt3GeetestUtils.destory();
                    gt3GeetestUtils=null;
                }
                Log.e(TAG, "GT3BaseListener-->onSuccess-->" + result);

            }

            @Override
            public void onFailed(final GT3ErrorBean errorBean) {
                Log.e(TAG, "GT3BaseListener-->onFailed-->" + errorBean.toString());
                try {
                    // 这些错误码时切换到下一个服务节点
                    if ("_21".equals(errorBean.a) || "206".equals(errorBean.a) || "207".equals(errorBean.a) || "208".equals(errorBean.a) || "209".equals(errorBean.a)) {

                        if (serviceNode == null) {
                            serviceNode = GT3ServiceNode.NODE_CHINA;
                        } else if (serviceNode == GT3ServiceNode.NODE_CHINA) {
                            serviceNode = GT3ServiceNode.NODE_NORTH_GOOGLE;
                        } else if (serviceNode == GT3ServiceNode.NODE_NORTH_GOOGLE) {
                            serviceNode = GT3ServiceNode.NODE_NORTH_AMERICA;
                        } else if (serviceNode == GT3ServiceNode.NODE_NORTH_AMERICA) {
                            serviceNode = GT3ServiceNode.NODE_IPV6;
                        } else if (serviceNode == GT3ServiceNode.NODE_IPV6) {
                            serviceNode = GT3ServiceNode.NODE_CHINA;
                        }
                        Log.e(TAG, "GT3BaseListener-->onFailed-->" + serviceNode.toString());


                    }
                    // If no call is pending, nothing is answered and the utility is kept, so the
                    // rotated node is not applied until the utility is rebuilt.
                    if(myResult!=null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fails the Dart call with the fields of errorBean, unless it
                                // was already answered, then tears down so the next start
                                // re-initialises.
                                if (myResult != null) {
                                    myResult.error(errorBean.a,errorBean.b,"");
                                    myResult = null;
                                }
                                if (gt3GeetestUtils != null) {
                                    gt3GeetestUtils.destory();
                                    gt3GeetestUtils=null;
                                }
                            }
                        });

                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage() );
                }

            }

            @Override
            public void onButtonClick() {

                // api1数据来自flutter端传入的参数
                try {
                    // api1Json must hold a JSON object; if it is an array or invalid, the
                    // JSONException is caught and getGeetest is not called.
                    JSONObject mapx =new JSONObject(api1Json);
                    gt3ConfigBean.setApi1Json(mapx);
                    gt3GeetestUtils.getGeetest();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // init runs last so the utility receives the config with its listener, language, timeouts
        // and node already set.
        gt3GeetestUtils.init(gt3ConfigBean);
    }



    /**
     * Turns JSON text into nested maps recursively: objects keep their keys, arrays are keyed by
     * index as strings, and every other value is stored as a string. Example: "[1,{"a":true}]"
     * gives {"0":"1","1":{"a":"true"}}.
     */
    Map<String, Object> jsonToMap(String s) {

        // Surrounding whitespace is trimmed so the first character decides the type; an empty
        // string makes charAt throw, and that exception is not caught here.
        String trim = s.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            if (trim.charAt(0) == '[') {
                JSONArray array = new JSONArray(trim);
                for (int i = 0; i < array.length(); i++) {
                    Object o = array.get(i);
                    if (o instanceof JSONArray || o instanceof JSONObject) {
                        map.put(i + "", jsonToMap(o.toString().trim()));
                    } else {
                        // Scalars in arrays go through getString, so numbers and booleans become
                        // their text.
                        map.put(i + "", array.getString(i));
                    }
                }
            } else if (trim.charAt(0) == '{') {
                JSONObject object = new JSONObject(trim);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object o = object.get(key);
                    if (o instanceof JSONArray || o instanceof JSONObject) {
                        map.put(key, jsonToMap(o.toString().trim()));
                    } else {
                        map.put(key, o.toString().trim());
                    }
                }
            } else {
                // Text that starts with neither bracket yields an empty map.
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // Malformed JSON returns null rather than a partial map.
            map = null;
        }

        return map;
    }

    /* 获取API1和API2的异步任务处理类 ****************************/

    // 获取API1
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Runs off the UI thread, fetching the register address for riskTypeEnum and parsing the
         * reply; any failure returns null.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                String address = AddressUtils.getRegister(activity,riskTypeEnum);
                String json = NetRequestUtils.requestGet(address);
                return new JSONObject(json);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Runs on the UI thread and passes the result to the config even when it is null, then
            // calls getGeetest on the current utility.
            gt3ConfigBean.setApi1Json(jsonObject);
            gt3GeetestUtils.getGeetest();
        }
    }

    // 获取API2
    class RequestAPI2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the form body posted to the validate address, and the raw response text
            // goes to onPostExecute.
            String address = AddressUtils.getValidate(activity,riskTypeEnum);

            return NetRequestUtils.requestPostByForm(address, params[0]);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The status comes from "result", or from "status" when that is empty. Example:
                // {"status":"success"} shows the success dialog, while "fail", a missing status or
                // unparsable text shows the failed dialog.
                String status = jsonObject.optString("result");
                if (TextUtils.isEmpty(status)) {
                    status = jsonObject.optString("status");
                }
                if ("success".equals(status)) {
                    gt3GeetestUtils.showSuccessDialog();
                } else {
                    gt3GeetestUtils.showFailedDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                gt3GeetestUtils.showFailedDialog();
            }
        }
    }
}
