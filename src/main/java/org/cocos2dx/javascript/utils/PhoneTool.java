/*
 * Connects the game's JavaScript layer to Android device features through static methods that
 * share one activity, which init stores. init asks for the phone-state and storage permissions,
 * and onRequestPermissionsResult finishes the setup: it creates the external folder and reads the
 * device ID, or it shows a dialog that leads to the settings page or ends the process. Results go
 * back to the script side as strings from bindMsg, which are passed to
 * ExtensionApi.callBackOnGLThread. Cache clearing runs on a worker thread and reports through a
 * Handler. The methods that reach the activity need init to have run first.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.extension.ExtensionApi;

public class PhoneTool {
    /**
     * Set only by init. Every method that uses it dereferences it, so calling one before init
     * fails.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppActivity app;
    /**
     * Stays "" until it is read. It is filled only below Android 10, by getStoragePermissions when
     * the permission is already held or by onRequestPermissionsResult after a grant.
     */
    public static String deviceID = "";
    // 用于清理完毕回调
    private static final int CLEAN_SUC = 1001;
    private static final int CLEAN_FAIL = 1002;
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 对消息进行操作
            switch (msg.what){
                // The cleanup has run on the worker thread; this looper thread only tells JS
                // how it went.
                case CLEAN_SUC:
                    // 清除成功，更新UI操作
                    ExtensionApi.callBackOnGLThread(PhoneTool.bindMsg(ExtensionApi.EXTENSION_PHOTO_REMOVECACHE, 1, ""));
                    break;
                case CLEAN_FAIL:
                    // 清除失败，更新UI操作
                    ExtensionApi.callBackOnGLThread(PhoneTool.bindMsg(ExtensionApi.EXTENSION_PHOTO_REMOVECACHE, 0, ""));
                    break;
            }
        }
    };

    private static String externalFileDir = "";
    /**
     * The permission check starts at once. Any answers to the request arrive later through
     * onRequestPermissionsResult.
     */
    public static void init(AppActivity gameApp){
        app = gameApp;
        getStoragePermissions();
    }

    /**
     * 请求获取手机状态及存储权限
     */
    private static void getStoragePermissions() {
        Log.i("heartbeatfishoverseas", "检测手机权限");
        List<String> permissionList = new ArrayList<String>();
        // The phone-state permission is asked for only below Android 10, because getDeviceId
        // returns "" from 10 on anyway.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(app.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            } else {
                // 获取手机的Imei
                deviceID = getDeviceId();
            }
        }
        // Storage permissions are granted at runtime from Android 6 on. Only READ is checked, but
        // READ and WRITE are requested together. Below 6 they are granted at install, so the
        // folder is made right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(app.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else{
                createExternalFileDir();
            }
        } else{
            createExternalFileDir();
        }
        // All missing permissions go in one request with code 1, which case 1 of
        // onRequestPermissionsResult matches. If nothing is missing, no request is made and that
        // callback never fires.
        if (!permissionList.isEmpty()) { //申请的集合不为空时，表示有需要申请的权限
            ActivityCompat.requestPermissions(app, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    /**
     * 创建存储文件夹
     */
    private static void createExternalFileDir(){
        try{
            // If storage is not mounted, externalFileDir keeps its previous value.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                // externalFileDir ends with a separator and stays empty unless external storage is
                // mounted. writeLog and newApkDir build their paths from it.
                externalFileDir = Environment.getExternalStorageDirectory() + File.separator + app.getPackageName() + File.separator;
                File file = new File(externalFileDir);
                if(!file.exists()){
                    file.mkdirs();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 权限请求结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("heartbeatfishoverseas", "权限" + requestCode);
        // Only request code 1 is handled; any other code is ignored.
        switch (requestCode) {
            case 1: {
                // Every entry must be granted. An empty grantResults array leaves result true and
                // takes the success path.
                boolean result = true;
                for (int data : grantResults) {
                    if (data != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
                if (result) {
                    Log.i("heartbeatfishoverseas", "手机存储权限已经获取到");
                    // The same setup as in getStoragePermissions, repeated here because the
                    // permissions were missing back then.
                    createExternalFileDir();
                    deviceID = getDeviceId();
                }else{
                    // Without the permissions the user gets two choices: open this app's system
                    // settings page, or end the process.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(app);
                    dialog.setMessage("存储需要获取应用读写权限！");
                    dialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package: URI selects this app's own details page in Settings.
                            intent.setData(Uri.parse("package:" + app.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            app.startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Ends the app at once, so it never runs without the permissions it
                            // asked for.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    dialog.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(){
        // Sources are tried in this order: the plain device ID, then a per-slot ID for slot 0 and
        // then slot 1, then the system properties read by reflection.
        String imeiCode = "";
        // From Android 10 on it returns "" without reading, so the reflection fallback is skipped
        // too.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try{
            TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
            // 获取设备ID
            imeiCode = tm.getDeviceId();
            if (TextUtils.isEmpty(imeiCode)) {
                // 读取卡1的imei
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    // getImei is used only on API 27 and up. API 26 equals O, so it falls to the
                    // getDeviceId(slot) branch below.
                    imeiCode = tm.getImei(0);
                    //有2个或者2个以上SIM卡
                    if (tm.getPhoneCount() > 1 && TextUtils.isEmpty(imeiCode)) {
                        // 读取卡2的imei
                        imeiCode = tm.getImei(1);
                    }

                    // 读取卡1的ID
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // API 24 to 26 come here. API 23 skips both slot lookups and goes straight to
                    // the reflection fallback.
                    imeiCode = tm.getDeviceId(0);
                    //有2个或者2个以上SIM卡
                    if (tm.getPhoneCount() > 1 && TextUtils.isEmpty(imeiCode)) {
                        // 读取卡2的ID
                        imeiCode = tm.getDeviceId(1);
                    }
                }
                if (TextUtils.isEmpty(imeiCode)) {
                    // 系统接口获取为空时，通过反射读取系统属性
                    imeiCode = getDeviceIdByReflect();
                }
            }
        }catch(Exception e){

        }
        // This also covers an exception thrown inside the try, which is swallowed and leaves
        // imeiCode empty.
        if (TextUtils.isEmpty(imeiCode)) {
            imeiCode = getDeviceIdByReflect();
        }
        return imeiCode;
    }

    /**
     * 通过反射读取系统属性获取设备ID
     *
     * @return
     */
    private static String getDeviceIdByReflect() {
        // SystemProperties is not public API, so it is reached by reflection. get(key, "") returns
        // "" when a property is unset, and any failure leaves deviceId "".
        String deviceId = "";
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String gsm = (String) (method.invoke(null, "ril.gsm.imei", ""));
            String meid = (String) (method.invoke(null, "ril.cdma.meid", ""));

            if (!TextUtils.isEmpty(gsm)) {
                //gsm
                String[] devIds = gsm.split(",");
                if (devIds != null && devIds.length > 0) {
                    deviceId = devIds[0];
                    if (TextUtils.isEmpty(deviceId) && devIds.length > 1) {
                        deviceId = devIds[1];
                    }
                }
            }
            // The CDMA MEID is used only when the GSM property gave nothing.
            if (TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(meid)) {
                //cdma
                deviceId = meid;
            }
        } catch (Exception e) {
        }

        return deviceId;
    }

    /**
     * 直接调用某个电话号码拨打电话功能方法
     */
    public static void makePhoneCall(String phonenumber) {
        Log.i("ContentValues", "makePhoneCall number=" + phonenumber);
        // Runs on the UI thread. ACTION_DIAL opens the dialer with the number filled in and does
        // not place the call.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("ContentValues", "makePhoneCall number=" + phonenumber);
                String number = "tel:" + phonenumber;
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        });
    }

    /**
     * 获取RAM
     *
     * @return
     */
    public static long getTotalRAM() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // totalMem is in bytes. Dividing by 2^30 and rounding up gives whole GiB, so 3.6 GiB
        // reports 4 and exactly 8 GiB reports 8.
        return (long) Math.ceil(((double) outInfo.totalMem / 1073741824.0));
    }

    /**
     * 获取缓存大小
     */
    public static void getDataSize() {
        // The size is measured on the caller's thread and always reported with status 1; this path
        // has no failure status.
        long dataSize = CacheClear.getDirSize(app.getApplicationContext().getCacheDir());
        // 得到本应用cache的大小
        String allDataSize = CacheClear.getFormatSize(dataSize);
        ExtensionApi.callBackOnGLThread(PhoneTool.bindMsg(ExtensionApi.EXTENSION_PHOTO_GETAPPCACHE, 1, allDataSize));
    }

    /**
     * 清除APP所有缓存
     */
    public static void clearAppCache() {
        // 清除对应缓存需要时间
        new Thread() {
            @Override
            public void run() {
                // The clearing happens on this thread; the handler passes on the outcome.
                Message message = new Message();
                // Any exception from the cleaning becomes CLEAN_FAIL instead of escaping the
                // thread.
                try {
                    CacheClear.cleanApplicationDataNoSP(app.getApplicationContext());
                    message.what = CLEAN_SUC;
                }catch (Exception e){
                    e.printStackTrace();
                    message.what = CLEAN_FAIL;
                }
                // 把消息发出去
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 手机震动;震动时长单位为毫秒
     */
    public static void phoneVibrate(int time) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The time is in milliseconds. vibrate returns without waiting, so success is reported
        // while the vibration is still running.
        vibrator.vibrate(time);
        ExtensionApi.callBackOnGLThread(PhoneTool.bindMsg(ExtensionApi.EXTENSION_PHOTO_SHOCK, 1, ""));
    }

    /**
     * 切换横竖屏
     */
    public static void setOrientation(boolean enablePortrait) {
        if (enablePortrait) {
            Log.d("PhoneTool", "切换竖屏");
            // The sensor variants let the device flip between both directions of the chosen
            // orientation. The callback is sent right after the request, before any rotation
            // happens.
            app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            Log.d("PhoneTool", "切换横屏");
            app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ExtensionApi.callBackOnGLThread(PhoneTool.bindMsg(ExtensionApi.EXTENSION_PHOTO_CHANGE_HSP, 1, ""));
    }

    /**
     * 保存数据到剪切板
     * @param data 剪切板数据
     */
    public static void copyStrToClipboard(String data) {
        // The clipboard is set on the UI thread, and success is reported only after setPrimaryClip
        // returns.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) app.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", data);
                clipboard.setPrimaryClip(clip);
                ExtensionApi.callBackOnGLThread(PhoneTool.bindMsg(ExtensionApi.EXTENSION_PHONECLIPBOARD, 1, "复制成功"));
            }
        });
    }

    /**
     * 获取文件存储路径
     * @return
     */
    public static String getExternalFilesDir() {
        // Returns "" until createExternalFileDir has found mounted storage.
        return externalFileDir;
    }

    /**
     * writeLog
     */
    public static void writeLog(String text, String fileName) {
        // Creates the log folder if needed, then adds text followed by CRLF in UTF-8.
        // try-with-resources closes the writer and the stream underneath it. Errors are printed
        // and not returned.
        try {
            File logDir = new File(externalFileDir + File.separator + "log");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File f = new File(externalFileDir + File.separator + "log" + File.separator + fileName);
            FileOutputStream fOut = null;
            // A new file is created and written from the start. An existing file is opened in
            // append mode, so each call adds one line.
            if (!f.isFile()) {
                f.createNewFile();
                fOut = new FileOutputStream(f);
            } else {
                fOut = new FileOutputStream(f, true);
            }
            try (BufferedWriter myOutWriter = new BufferedWriter(new OutputStreamWriter(fOut, "utf-8"))) {
                myOutWriter.write(text + "\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定数据
     *
     * @return
     */
    public static String bindMsg(String type, int status, String msg) {
        // For example, bindMsg("t", 1, "ok") yields {type:"t", "status":1, "code":"ok"}.
        return "{"
                + "type" + ":" + "\"" + type + "\", "
                + "\"status\"" + ":" + status + ", "
                + "\"code\"" + ":" + "\"" + msg + "\""
                + "}";
    }

    /**
     * newApkDir
     */
    public static void newApkDir() {
        try {
            // Same location as the log folder: an "apk" subfolder under externalFileDir.
            File apkDir = new File(externalFileDir + File.separator + "apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(String apkPath) {
        try {
            File file = new File(apkPath);
            Log.d("openFile fileName=", apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(app, app.getPackageName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Every activity that can open the package gets read and write access to the URI.
            List<ResolveInfo> resInfoList = app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                app.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            app.startActivity(intent);
            // 杀死进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回桌面
     */
    public static void backStage() {
        // Brings the home screen to the front; the app goes to the background but is not closed.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        app.startActivity(home);
    }

    private static void showToast(String msg){
        // Uses ExtensionApi.appActivity rather than app, and shows the toast on that activity's UI
        // thread.
        ExtensionApi.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ExtensionApi.appActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
