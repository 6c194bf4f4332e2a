/*
 * Static bridge methods called from the game's script side. Each one forwards to a WeChat,
 * location, photo or phone helper, or reads device, app and locale data and returns it as a string
 * or number. Results that arrive later go back to script through callBackOnGLThread, which
 * evaluates window.APPPLATFORM_CALLBACK on the GL thread. Methods that read appActivity rely on
 * that static field having been assigned first; the other methods keep no state of their own.
 */
package org.cocos2dx.javascript.extension;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.melnevo.fish.wxapi.WXEntryActivity;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.BaiduLocation;
import org.cocos2dx.javascript.utils.HeadPortrait;
import org.cocos2dx.javascript.utils.PhoneTool;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionApi {

    public static final String EXTENSION_WX_TYPE_LOGIN = "wx_type_login";
    public static final String EXTENSION_WX_TYPE_SHARE = "wx_type_share";
    public static final String EXTENSION_PHONECLIPBOARD = "phone_clipboard";
    public static final String EXTENSION_PHOTO_CAMERA = "phone_photo_camera";
    public static final String EXTENSION_PHOTO_SHOCK = "phone_shock";
    public static final String EXTENSION_PHOTO_GETAPPCACHE = "phone_getappcache";
    public static final String EXTENSION_PHOTO_REMOVECACHE = "phone_removecache";
    public static final String EXTENSION_PHOTO_CHANGE_HSP = "phone_changehsp";
    /**
     * Shared activity handle. callBackOnGLThread, getAppVersionName, getDeviceId and getIpAdress
     * dereference it without a null check, so it must be assigned before any of them runs.
     */
    public static AppActivity appActivity;

    public static void callBackOnGLThread(final String jsonStr) {
        // Posting to the GL thread makes the script evaluation happen there rather than on
        // whichever thread produced the result.
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i("heartbeatfishoverseas",jsonStr);
                // jsonStr is pasted verbatim as the call's argument, so it must already be a valid
                // script expression such as JSON object text; for example {"a":1} becomes
                // window.APPPLATFORM_CALLBACK({"a":1}).
                Cocos2dxJavascriptJavaBridge.evalString("window.APPPLATFORM_CALLBACK(" + jsonStr + ")");
            }
        });
    }

    /**
     * 微信登录授权
     */
    public static void wxLogin(){
        Log.i("heartbeatfishoverseas","调用微信授权");
        WXEntryActivity.wxLogin();
    }

    // 微信支付
    public static void buyGoods(String productId,String productName ,String price,String orderId,String url){
        Log.i("heartbeatfishoverseas","调用微信支付");
        WXEntryActivity.buyGoods(productId,productName,price,orderId,url);
    }
    // 微信分享
    public static void wxshare(int scene,String webUrl,String title,String desc,String key){
        Log.i("heartbeatfishoverseas","调用微信分享");
        // The helper takes title and description before the URL, so the arguments are reordered
        // here rather than passed in this method's own order.
        WXEntryActivity.wxshare(scene,title,desc,webUrl,key);
    }
    // 微信小程序
    public static void wxOpenMiniProgram(String userName, String path){
        Log.i("heartbeatfishoverseas","调用微信分享");
        WXEntryActivity.openMiniProgram(userName,path);
    }

    /**
     * 获取手机设备信息
     * 
     * @return 手机设备信息
     */
    public static String getDeviceName() {
        // Builds one JSON object from Build fields; if a put throws, the exception is printed and
        // the fields added so far are still returned.
        JSONObject data = new JSONObject();
        try {
            data.put("BRAND", Build.BRAND);
            data.put("CPU_ABI", Build.CPU_ABI);
            data.put("CPU_ABI2", Build.CPU_ABI2);
            data.put("ID", Build.ID);
            data.put("MODEL ", Build.MODEL);
            data.put("MANUFACTURER", Build.MANUFACTURER);
            data.put("PRODUCT", Build.PRODUCT);
            data.put("RELEASE", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("heartbeatfishoverseas", "设备信息 " + data.toString());

        return data.toString();
    }

    public static long getTotalRAM() {
        return PhoneTool.getTotalRAM();
    }

    public static String getAppVersionName() {
        PackageManager pm = appActivity.getPackageManager();
        PackageInfo pi;
        // Stays empty when the package lookup fails, so callers receive "" instead of an
        // exception.
        String version = "";
        try {
            pi = pm.getPackageInfo(appActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAppName() {
        return "heartbeatfishoverseas";
    }

    /**
     * 获取手机 deviceID，Android 10 及以上返回 OAID
     */
    public static String getDeviceId() {
        Log.i("heartbeatfishoverseas","获取手机deviceid "+PhoneTool.deviceID);
        Log.i("heartbeatfishoverseas","获取手机mOaid "+appActivity.mOaid);
        // API 29 (Q) and above return the activity's stored OAID field; older versions return
        // PhoneTool.deviceID, and either value is passed through unchecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return appActivity.mOaid; 
        } else {
            return PhoneTool.deviceID;
        }
    }

    /**
     * 获取手机外网地址
     * 
     * @return 手机外网地址
     */
    public static String getIpAdress() {
        Log.i("heartbeatfishoverseas","获取手机外网ip地址 "+appActivity.mIpAdress);
        return appActivity.mIpAdress;
    }

    /**
     * 获取手机系统语言
     * 
     * @return 语言
     */
    public static String getLanguage() {
        Locale l;
        // From API 24 the first entry of the default LocaleList is taken as the preferred locale;
        // earlier versions fall back to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            l = LocaleList.getDefault().get(0);
        } else {
            l = Locale.getDefault();
        }
        // Joins language and country with a dash, e.g. Chinese in China gives "zh-CN"; a locale
        // with no country yields a trailing dash such as "en-".
        String language = l.getLanguage() + "-" + l.getCountry();
        Log.i("heartbeatfishoverseas", "获取手机系统语言 "+ language);
        return language;
    }

    /**
     * 百度地图定位，获取位置信息
     */
    public static void startLocation() {
        // Returns nothing itself; any fix reaches script later through the location helper's own
        // callback.
        BaiduLocation.onStart();
    }

    /**
     * 注销百度地图定位
     */
    public static void stopLocation() {
        BaiduLocation.onStop();
    }

    /**
     * 获取外部存储路径
     */
    public static String getExternalFilesDir() {
        return PhoneTool.getExternalFilesDir();
    }

    /**
     * 复制到剪切板
     * 
     * @param str 复制文本
     */
    public static void clipboard(String str) {
        PhoneTool.copyStrToClipboard(str);
    }

    /**
     * 打开相册选取
     * 
     * @param width  裁剪宽度
     * @param hsp    是否横屏
     */
    public static void openPhoto(int width, boolean hsp) {
        HeadPortrait.showPhoto(width, hsp);
    }

    /**
     * 调用相机
     * 
     * @param width  裁剪宽度
     * @param hsp    是否横屏
     */
    public static void openCamera(int width, boolean hsp) {
        HeadPortrait.showCamera(width, hsp);
    }

    /**
     * 调用震动
     * 
     * @param time 持续时间
     */
    public static void openShock(int time) {
        PhoneTool.phoneVibrate(time);
    }

    /**
     * 读取app 磁盘缓存占用
     */
    public static void getAppCache() {
        PhoneTool.getDataSize();
    }

    /**
     * 清理app 磁盘缓存
     */
    public static void removeAppCache() {
        PhoneTool.clearAppCache();
    }

    // true 横屏 false 竖屏
    public static void changeHSP(boolean hsp) {
        PhoneTool.setOrientation(hsp);
    }

}
