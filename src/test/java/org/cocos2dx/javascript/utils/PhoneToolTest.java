/*
 * Checks the device queries and phone actions the game reaches through ExtensionApi, PhoneTool,
 * PhoneUtils, OaidHelper, CacheClear and BuglyAgent on a started AppActivity. Answers come back as
 * return values or as window.APPPLATFORM_CALLBACK scripts read from the log, which msg rebuilds
 * exactly. Storage tests settle the start's pending code-1 request. Actions that post to the main
 * thread need the looper idled, and cache removal, done on a worker thread, needs waiting.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.extension.ExtensionApi;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class PhoneToolTest extends AppRun {
    /**
     * The pair the start requests under code 1, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Compared with contains, so quoting and spacing must match the app's script character for
     * character.
     */
    private static String msg(String type, int status, String code) {
        return "window.APPPLATFORM_CALLBACK({type:\"" + type + "\", \"status\":" + status + ", \"code\":\"" + code + "\"})";
    }

    @Test
    public void deviceFacts() throws Exception {
        // The key is matched as written, trailing space included.
        assertTrue(new JSONObject(ExtensionApi.getDeviceName()).has("MODEL "));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3 GiB and one byte; getTotalRAM reports 4 for it.
        info.totalMem = 3L << 30 | 1;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(4, ExtensionApi.getTotalRAM());
        assertEquals("1.0.0", ExtensionApi.getAppVersionName());
        assertEquals("heartbeatfishoverseas", ExtensionApi.getAppName());
    }

    @Test
    public void deviceIdIsTheRefusedOaidAndImeiGetsItsLuhnDigit() {
        // Under Robolectric the OAID is refused, so both the device id and the value OaidHelper
        // hands its listener are empty.
        assertEquals("", ExtensionApi.getDeviceId());
        String[] handed = {null};
        new OaidHelper(oaid -> handed[0] = oaid).getDeviceIds(activity);
        assertEquals("", handed[0]);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "12345678901234");
        // The 14 digits get a Luhn check digit: doubling every other digit from the rightmost
        // (4,2,0,8,6,4,2 become 8,4,0,7,3,8,4, digits of 16 and 12 summed) gives 34, the rest give
        // 29, total 63, so 7 makes 70.
        assertEquals("123456789012347", PhoneUtils.getPhoneImei(activity));
        assertEquals("000000000000000", PhoneUtils.getIMEI14To15("00000000000000"));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNull(PhoneUtils.getPhoneImei(activity));
    }

    @Test
    public void ipAndLanguage() {
        String ip = ExtensionApi.getIpAdress();
        assertTrue(ip, ip.matches("\\d+(\\.\\d+){3}") && !ip.startsWith("127."));
        Locale saved = Locale.getDefault();
        LocaleList savedList = LocaleList.getDefault();
        try {
            LocaleList.setDefault(new LocaleList(Locale.SIMPLIFIED_CHINESE));
            // Language and country are joined by a hyphen; with no country the hyphen stays, as in
            // en-.
            assertEquals("zh-CN", ExtensionApi.getLanguage());
            LocaleList.setDefault(new LocaleList(new Locale("en")));
            assertEquals("en-", ExtensionApi.getLanguage());
        } finally {
            // Both defaults are process-wide and Robolectric keeps them between tests, so they are
            // put back.
            Locale.setDefault(saved);
            LocaleList.setDefault(savedList);
        }
    }

    @Test
    public void storageFolderOnceGranted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertArrayEquals(STORAGE, answerPermissions(1, PackageManager.PERMISSION_GRANTED));
        String dir = ExtensionApi.getExternalFilesDir();
        // The folder is the external storage root plus the package name and a slash.
        assertEquals(Environment.getExternalStorageDirectory() + "/com.melnevo.fish/", dir);
        PhoneTool.writeLog("a", "x.log");
        PhoneTool.writeLog("b", "x.log");
        // writeLog appends each line with CRLF to log/<name> under that folder, so two calls give
        // a\r\nb\r\n.
        assertEquals("a\r\nb\r\n", new String(Files.readAllBytes(new File(dir, "log/x.log").toPath()), "UTF-8"));
        PhoneTool.newApkDir();
        assertTrue(new File(dir, "apk").isDirectory());
    }

    @Test
    public void storageDeniedShowsTheDialog() {
        assertArrayEquals(STORAGE, answerPermissions(1, PackageManager.PERMISSION_DENIED));
        assertEquals("存储需要获取应用读写权限！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void clipboard() {
        ExtensionApi.clipboard("hello");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(scripts().contains(msg("phone_clipboard", 1, "复制成功")));
    }

    @Test
    public void shockAndOrientation() {
        // Vibrates for the given milliseconds; changeHSP true asks for sensor portrait and false
        // for sensor landscape, each answered with a status-1 callback and an empty code.
        ExtensionApi.openShock(200);
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ExtensionApi.changeHSP(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        ExtensionApi.changeHSP(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(scripts().contains(msg("phone_shock", 1, "")));
        assertTrue(scripts().contains(msg("phone_changehsp", 1, "")));
    }

    @Test
    public void cacheSizeAndRemoval() throws Exception {
        // Emptied first so the cache holds only the one 1536-byte file: 1536 / 1024 = 1.5,
        // reported as 1.5KB.
        CacheClear.cleanApplicationDataNoSP(activity);
        Files.write(new File(activity.getCacheDir(), "c").toPath(), new byte[1536]);
        ExtensionApi.getAppCache();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scripts().contains(msg("phone_getappcache", 1, "1.5KB")));
        new File(activity.getFilesDir(), "d").mkdirs();
        Files.write(new File(activity.getFilesDir(), "d/f").toPath(), new byte[1]);
        activity.openOrCreateDatabase("x.db", 0, null).close();
        activity.getSharedPreferences("p", 0).edit().putInt("k", 1).commit();
        // removeAppCache empties the cache, files (with subfolders) and databases but leaves
        // shared preferences, as the last two checks show.
        ExtensionApi.removeAppCache();
        // The worker thread empties the folders; the main thread only passes on the answer.
        for (int i = 0; i < 500 && activity.getCacheDir().list().length > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, activity.getCacheDir().list().length);
        waitFor(() -> scripts().contains(msg("phone_removecache", 1, "")));
        assertEquals(0, activity.getCacheDir().list().length + activity.getFilesDir().list().length + activity.databaseList().length);
        assertEquals(1, activity.getSharedPreferences("p", 0).getInt("k", 0));
    }

    @Test
    public void cacheSizeFormat() {
        // Below 1024 bytes stays in whole B; 1024 is 1.0KB; 3<<19 = 1572864 bytes is 1.5MB; 2^51
        // bytes is 2^11 = 2048 TB, since no unit above TB is used.
        assertEquals("1023B", CacheClear.getFormatSize(1023));
        assertEquals("1.0KB", CacheClear.getFormatSize(1024));
        assertEquals("1.5MB", CacheClear.getFormatSize(3L << 19));
        assertEquals("2048.0TB", CacheClear.getFormatSize(1L << 51));
    }

    @Test
    public void dialerAndHome() {
        // makePhoneCall opens the dialer with a tel: Uri rather than placing the call, and
        // backStage starts the home screen.
        PhoneTool.makePhoneCall("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        PhoneTool.backStage();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void crashReportsReachBugly() {
        // The app id set at start must be AppActivity.BUGLY_APP_ID; postException only has to
        // return without throwing.
        assertEquals(AppActivity.BUGLY_APP_ID, CrashReport.getAppID());
        BuglyAgent.postException(4, "Error", "boom", "at game.js:1");
    }
}
