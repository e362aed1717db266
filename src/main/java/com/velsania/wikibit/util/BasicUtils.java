/*
 * Static helpers for launch-bundle parsing, stored paths, device ids and tokens, email checks,
 * image compression, HTTP text fetching and unit conversion. The update helpers form one path:
 * getInstalledMarketPkgs asks PackageManager which packages handle market links, and versionNumber
 * turns dotted versions into comparable longs. The getUpdata, getMaxData and getGoogleMaxData
 * lookups then pick an entry from a MarketBean list, matching its channel against GetCode() or its
 * package against those installed markets. The direct preference writes here use commit, which
 * blocks until the file is saved.
 */
package com.velsania.wikibit.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.velsania.wikibit.App;
import com.velsania.wikibit.entity.AppUpdataEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本工具类
 */
public class BasicUtils {


    //华为token
    public static String huaweiToken;

    //fcm token
    public static String fcmToken;

    /**
     * Returns a map only when the bundle carries a non-empty "f" or openMessageList is true;
     * otherwise, and for a null bundle, it returns null. Missing "t", "m" and "g" become "", so
     * the map always holds all five keys, e.g. a bundle with only openMessageList=true gives f, t,
     * m and g as "" and openMessageList true.
     */
    public static Map<String, Object> openIm(Bundle bundle) {
        if (bundle != null) {
            String f = bundle.getString("f", "");
            Boolean b = bundle.getBoolean("openMessageList", false);
            if (!TextUtils.isEmpty(f) || b) {
                String t = bundle.getString("t", "");
                String m = bundle.getString("m", "");
                String g = bundle.getString("g", "");
                Map<String, Object> map = new HashMap<>();
                map.put("f", f);
                map.put("t", t);
                map.put("m", m);
                map.put("g", g);
                map.put("openMessageList", b);
                return map;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Each of these four helpers uses a preferences file and a key with the same name; the getters
     * fall back to "1" when nothing was saved, so an unset value reads the same as a saved "1".
     */
    public static String getAppFilePathNew() {
        return SharedPreferencesUtils.getStringValue(App.context, "app_path_new", "app_path_new", "1");
    }

    public static String getAppFileNameNew() {
        return SharedPreferencesUtils.getStringValue(App.context, "app_name_new", "app_name_new", "1");
    }

    public static void setAppFilePathNew(String value) {
        SharedPreferencesUtils.putStringValue(App.context, "app_path_new", "app_path_new", value);
    }

    public static void setAppFileNameNew(String value) {
        SharedPreferencesUtils.putStringValue(App.context, "app_name_new", "app_name_new", value);
    }

    //获取手机中安装了的所有应用市场的包名
    public static ArrayList<String> getInstalledMarketPkgs(Context context) {
        ArrayList<String> pkgs = new ArrayList<String>();
        if (context == null)
            return pkgs;
        // The query uses an empty id, so it looks for activities that accept market details links
        // in general rather than one app's page. A package with several such activities is added
        // once per activity, so the list can hold duplicates.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("market://details?id="));
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> infos = pManager.queryIntentActivities(intent, 0);
        if (null == infos || infos.size() == 0)
            return pkgs;
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            String pkgName = "";
            try {
                ResolveInfo info = infos.get(i);
                // A ResolveInfo without activityInfo throws here; the trace is printed and the
                // entry skipped because pkgName stays empty.
                pkgName = info.activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(pkgName))
                pkgs.add(pkgName);
        }

        return pkgs;
    }


    /**
     * Logs a fixed string but returns UPDATA_GOOGLEPLAY, not the logged string.
     */
    public static String GetUpBiaoshi() {
        String biaoshi = "perfect_googleplay";
        Log.d("TAG", "=========标识升级=========" + biaoshi);
        return UPDATA_GOOGLEPLAY;
    }


    /**
     * Returns true whatever the device or install source.
     */
    public static boolean isGoogleChannel() {
        return true;
    }

    /**
     * 判断是否为市场更新包 (手机厂商)
     */
    public static boolean LaiYuan_Exists(List<AppUpdataEntity.MarketBean> list) {
        // Appending "" turns each channel into its string form before comparing with GetCode(), so
        // a null channel becomes "null" and does not match; an empty list gives false.
        String liuyuan = GetCode();
        for (int i = 0; i < list.size(); i++) {
            if (liuyuan.equals(list.get(i).getChannel() + "")) {
                return true;
            }

        }
        return false;
    }

    /**
     * 判断是否存在应用商店 （应用市场）
     */
    public static boolean LaiYuanUninstall(List<AppUpdataEntity.MarketBean> list) {
        // Same scan as LaiYuan_Exists, but against the fixed package name from GetPackname(),
        // compared with each entry's channel value.
        String maben = GetPackname();
        for (int i = 0; i < list.size(); i++) {
            if (maben.equals(list.get(i).getChannel() + "")) {
                return true;
            }
        }
        return false;

    }

    /**
     * 根据渠道下载更新
     */
    public static AppUpdataEntity.MarketBean getUpdata(List<AppUpdataEntity.MarketBean> list) {
        // Returns the first entry in list order whose channel string equals GetCode(), or null; no
        // version check is applied.
        String liuyuan = GetCode();
        for (int i = 0; i < list.size(); i++) {
            if (liuyuan.equals(list.get(i).getChannel() + "")) {
                return list.get(i);
            }
        }
        return null;

    }

    /**
     * 根据包名下载更新
     */
    public static AppUpdataEntity.MarketBean getUpdata(List<AppUpdataEntity.MarketBean> list, Context context, String appVersionName) {
        // Scans the list in order and, for each entry, the installed market packages; the first
        // entry whose package is installed and whose build is at least appVersionName wins. A
        // version part that isn't a number, or an empty appVersionName, makes versionNumber throw,
        // and nothing here catches it.
        List<String> installedMarketPkgs = getInstalledMarketPkgs(context);
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < installedMarketPkgs.size(); j++) {
                if (list.get(i).getPackageX().equals(installedMarketPkgs.get(j))) {
                    // Versions compare part by part (see versionNumber), so "1.10" is above "1.9".
                    if (versionNumber(list.get(i).getBuild()) >= versionNumber(appVersionName)) {
                        return list.get(i);
                    }
                }
            }
        }
        return null;

    }


    /**
     * 根据包名下载更新
     */
    public static AppUpdataEntity.MarketBean getMaxData(List<AppUpdataEntity.MarketBean> list, Context context, String appVersionName) {
        // Returns an entry only if its version is newer than the installed one, its build is at
        // least the installed one, and its min version (empty counts as 0) is at most the
        // installed one. Versions compare part by part (see versionNumber). Any parse or null
        // error is swallowed and gives null.
        try {
            List<String> installedMarketPkgs = getInstalledMarketPkgs(context);
            boolean laiYuanExists = LaiYuan_Exists(list);
            long installedVersion = versionNumber(getAppVersionName(App.context));
            if (laiYuanExists) {
                for (AppUpdataEntity.MarketBean item : list) {
                    // The first qualifying entry in list order is returned; if the channel exists
                    // but no entry qualifies, the loop ends and the method returns null without
                    // trying installed markets.
                    if (GetCode().equals(item.getChannel()) && versionNumber(item.getVersion()) > installedVersion) {
                        if (installedVersion <= versionNumber(item.getBuild())) {
                            long minVersion = versionNumber(TextUtils.isEmpty(item.getMinversion()) ? "0" : item.getMinversion());
                            if (installedVersion >= minVersion) {
                                return item;
                            }
                        }
                    }
                }
            } else {
                AppUpdataEntity.MarketBean maxBean = null;
                // Walking from the end and overwriting maxBean leaves the qualifying entry with
                // the lowest index, e.g. if entries 1 and 3 qualify, 3 is set first and then
                // replaced by 1.
                for (int i = list.size() - 1; i > -1; i--) {
                    AppUpdataEntity.MarketBean item = list.get(i);
                    for (String pkgs : installedMarketPkgs) {
                        if (item.getPackageX().equals(pkgs)) {
                            if (versionNumber(item.getVersion()) > installedVersion) {
                                if (installedVersion <= versionNumber(item.getBuild())) {
                                    long minVersion = versionNumber(TextUtils.isEmpty(item.getMinversion()) ? "0" : item.getMinversion());
                                    if (installedVersion >= minVersion) {
                                        maxBean = item;
                                    }
                                }
                            }
                        }
                    }
                }
                return maxBean;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 根据包名下载更新
     */
    public static AppUpdataEntity.MarketBean getGoogleMaxData(List<AppUpdataEntity.MarketBean> list, Context context, String appVersionName) {
        // Same channel branch as getMaxData, without the installed-market fallback: it returns
        // null when no entry carries GetCode()'s channel, when none passes the version, build and
        // min version checks, or on any exception.
        try {
            boolean laiYuanExists = LaiYuan_Exists(list);
            long installedVersion = versionNumber(getAppVersionName(App.context));
            if (laiYuanExists) {
                for (AppUpdataEntity.MarketBean item : list) {
                    if (GetCode().equals(item.getChannel()) && versionNumber(item.getVersion()) > installedVersion) {
                        if (installedVersion <= versionNumber(item.getBuild())) {
                            long minVersion = versionNumber(TextUtils.isEmpty(item.getMinversion()) ? "0" : item.getMinversion());
                            if (installedVersion >= minVersion) {
                                return item;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * A dotted version as one number that keeps the order of its parts: "1.10.0" gives
     * 0001001000000000, above "1.9.9". Up to four parts of up to four digits; a part that is not a
     * number throws.
     */
    public static long versionNumber(String version) {
        // An empty string splits into one empty part and throws, so "" from getAppVersionName
        // can't be compared. Parts past the fourth are dropped, and a part of 10000 or more
        // carries into the one before, e.g. "1.10000" gives the same number as "2.0".
        String[] parts = version.split("\\.");
        long number = 0;
        for (int i = 0; i < 4; i++) {
            number = number * 10000 + (i < parts.length ? Long.parseLong(parts[i]) : 0);
        }
        return number;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // versionName is assigned only after getPackageInfo succeeds, so a missing package
            // leaves the "" it started with; a null versionName also comes back as "".
            if (TextUtils.isEmpty(versionName) || versionName.length() <= 0) {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static boolean isEmail(String email) {
        boolean tag = true;
        final String pattern1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;

        }
        return tag;

    }


    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件所在的目录
     * @param fileName 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath, String fileName) {
        // Returns false without deleting when the path is missing or names a directory; otherwise
        // it returns the result of File.delete.
        File file = new File(filePath, fileName);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means the loop continues while the size is at least 103424 bytes. For
        // example, 103423 / 1024 = 100 stops the loop.
        // It also stops once quality 0 has been tried, as compress takes no lower quality.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos

            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        // The input bitmap is left as it was; the result is a new bitmap decoded from the last
        // JPEG bytes, and JPEG keeps no transparency, so any alpha in the input is lost even at
        // quality 100.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }


    //从指定的url获取数据
    public static String getString(String urlString) {

        // Returns "" when the connection fails, since a null stream skips reading. Bytes are
        // decoded as GBK and readLine drops line breaks, so "a\nb" comes back as "ab"; a read
        // error keeps what was read so far.
        InputStream inputStream = getInputStream(urlString);

        StringBuffer sBuffer = new StringBuffer();
        BufferedReader reader = null;
        if (inputStream != null) {
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                String inputLine = null;
                while ((inputLine = reader.readLine()) != null) {
                    sBuffer.append(inputLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //-----关闭流操作------
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Closing the reader already closes the stream beneath it; this close still matters when
        // the reader was never created, e.g. when building the InputStreamReader threw.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //--------------------
        return sBuffer.toString();
    }

    /**
     * 获取连接
     *
     * @param urlString 地址
     * @return 输入流，失败返回null
     */
    public static InputStream getInputStream(String urlString) {
        InputStream inStream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);//设置超时的时间
            conn.setConnectTimeout(5000);//设置链接超时的时间
            // Any failure, including an HTTP status of 400 or above, which makes getInputStream
            // throw, is printed and gives null; connecting and reading each give up after 5000 ms.
            inStream = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inStream;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static long GetUtc_Time() {
        // Seconds since 1985-05-23 16:23:45, less 480; that moment is parsed in the device's
        // default time zone, so the result depends on that zone.
        return (new Date().getTime() / 1000) - 480 - Long.parseLong(getTime("1985-05-23 16:23:45")) / 1000;
    }

    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Gives epoch milliseconds as decimal text, or null when the text doesn't fit
            // yyyy-MM-dd HH:mm:ss.
            re_time = String.valueOf(sdf.parse(user_time).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }


    /**
     * 存储UUID
     */
    public static void SetUUid(Context context, String bidtype) {
        // getIMEI reads this value back through GetUUid.
        context.getSharedPreferences("Data_uuid", Context.MODE_PRIVATE).edit().putString("char_uuid", bidtype).commit();

    }

    public static String GetUUid(Context context) {

        return context.getSharedPreferences("Data_uuid", Context.MODE_PRIVATE).getString("char_uuid", "");

    }

    public static String getIMEI(Context context) {
        String imei = "";
        // A stored UUID comes first. Otherwise ANDROID_ID is returned without being stored, and
        // only when it is empty is a random UUID created and saved, so later calls return that
        // UUID. If reading the setting throws, the result is "" and nothing is saved.
        if (TextUtils.isEmpty(GetUUid(context))) {
            try {
                imei = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID
                );
                if (TextUtils.isEmpty(imei)) {
                    imei = UUID.randomUUID().toString();
                    SetUUid(context, imei);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imei = GetUUid(context);
        }
        return imei;
    }


    /**
     * Each of these three setters writes one value to its own preferences file with commit, which
     * blocks the calling thread until the write finishes.
     */
    public static void SetLanguageString(Context context, String type) {
        context.getSharedPreferences("Data_language", Context.MODE_PRIVATE).edit().putString("language_dateTime", type).commit();
    }

    public static void SetLoading(Context context, boolean type) {
        context.getSharedPreferences("Data_loading", Context.MODE_PRIVATE).edit().putBoolean("loading_dateTime", type).commit();
    }

    public static void SetCountryString(Context context, String type) {
        context.getSharedPreferences("Data_country", Context.MODE_PRIVATE).edit().putString("country_dateTime", type).commit();
    }


    //获得状态栏的高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the height is then
        // 0; otherwise it is in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 检查邮箱地址是否合法
     *
     * @param email 邮箱地址
     * @return true合法 false不合法
     */
    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Each LITE_ constant equals its UPDATA_ namesake except LITE_UPDATA_ZIJI, whose value differs
     * from UPDATA_ZIJI.
     */
    public static final String LITE_UPDATA_GOOGLEPLAY = "WIKIBIT100";//谷歌商店
    public static final String LITE_UPDATA_QH360 = "WIKIBIT101"; //360
    public static final String LITE_UPDATA_SINA = "FXEYE102";//新浪
    public static final String LITE_UPDATA_HUAWEI = "WIKIBIT103";//华为
    public static final String LITE_UPDATA_YING_YONG_BAO = "WIKIBIT104";//应用宝(腾讯)
    public static final String LITE_UPDATA_BAIDU = "WIKIBIT105";//百度
    public static final String LITE_UPDATA_WAN_DOU_JIA = "WIKIBIT106";//豌豆荚
    public static final String LITE_UPDATA_XIAOMI = "WIKIBIT107";//小米
    public static final String LITE_UPDATA_OPPO = "WIKIBIT108";//oppo
    public static final String LITE_UPDATA_SAMSUNG = "WIKIBIT109";//三星
    public static final String LITE_UPDATA_ANZHI = "WIKIBIT111";//安智市场
    public static final String LITE_UPDATA_MEI_ZU = "WIKIBIT112";//魅族
    public static final String LITE_UPDATA_SOGOU = "WIKIBIT113";//搜狗
    public static final String LITE_UPDATA_VIVO = "WIKIBIT114";//ViVO
    public static final String LITE_UPDATA_ZIJI = "WIKIBIT888";//自己

    public static final String UPDATA_GOOGLEPLAY = "WIKIBIT100";//谷歌商店
    public static final String UPDATA_QH360 = "WIKIBIT101"; //360
    public static final String UPDATA_SINA = "FXEYE102";//新浪
    public static final String UPDATA_HUAWEI = "WIKIBIT103";//华为
    public static final String UPDATA_YING_YONG_BAO = "WIKIBIT104";//应用宝(腾讯)
    public static final String UPDATA_BAIDU = "WIKIBIT105";//百度
    public static final String UPDATA_WAN_DOU_JIA = "WIKIBIT106";//豌豆荚
    public static final String UPDATA_XIAOMI = "WIKIBIT107";//小米
    public static final String UPDATA_OPPO = "WIKIBIT108";//oppo
    public static final String UPDATA_SAMSUNG = "WIKIBIT109";//三星
    public static final String UPDATA_ANZHI = "WIKIBIT111";//安智市场
    public static final String UPDATA_MEI_ZU = "WIKIBIT112";//魅族
    public static final String UPDATA_SOGOU = "WIKIBIT113";//搜狗
    public static final String UPDATA_VIVO = "WIKIBIT114";//ViVO
    public static final String UPDATA_ZIJI = "WIKIBIT999";//自己

    public static final String FALG_SINA = "sina";//新浪
    public static final String FALG_qh360 = "qh360";//360
    public static final String FALG_oppo = "oppo";//oppo

    /**
     * Fixed code that LaiYuan_Exists, getUpdata, getMaxData and getGoogleMaxData compare with
     * entry channels; it equals none of the constants above.
     */
    public static String GetCode() {
        return "890";
    }

    /**
     * Fixed package name that LaiYuanUninstall looks for among entry channels.
     */
    public static String GetPackname() {
        return "com.android.vending";
    }

    public static boolean isPro() {
        return false;
    }

    /**
     * Topics and the Huawei token share the wikibit_fcm file, so saveTopic with key "HWToken"
     * overwrites what getHWToken returns; missing values read as "".
     */
    public static void saveTopic(Context context, String key, String topic) {
        context.getSharedPreferences("wikibit_fcm", Context.MODE_PRIVATE).edit().putString(key, topic).commit();
    }

    public static String getTopic(Context context, String key) {
        return context.getSharedPreferences("wikibit_fcm", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveHWToken(Context context, String topic) {
        context.getSharedPreferences("wikibit_fcm", Context.MODE_PRIVATE).edit().putString("HWToken", topic).commit();
    }

    public static String getHWToken(Context context) {
        return context.getSharedPreferences("wikibit_fcm", Context.MODE_PRIVATE).getString("HWToken", "");
    }

}
