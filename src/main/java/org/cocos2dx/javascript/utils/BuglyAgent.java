package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {

    /**
     * bugly 初始化
     * @param cxt
     * @param appid
     */
    public static void initSDK(Context cxt, String appid) {
        Log.d("heartbeatfishoverseas", "bugly 初始化");
        // Uses the application context of cxt; the final false turns off the SDK's debug mode.
        CrashReport.initCrashReport(cxt.getApplicationContext(), appid, false);
    }

    /**
     * bugly 提交异常日志
     * @param category
     * @param errorType
     * @param errorMessage
     * @param stackTrace
     */
    public static void postException(int category, String errorType, String errorMessage, String stackTrace) {
        // Same as the five-argument form with no extra info.
        postException(category, errorType, errorMessage, stackTrace, null);
    }
    
    /**
     * bugly 处理异常信息
     * @param category
     * @param errorType
     * @param errorMessage
     * @param stackTrace
     * @param extraInfo
     */
    public static void postException(int category, String errorType, String errorMessage, String stackTrace, Map<String, String> extraInfo) {
        CrashReport.postException(category, errorType, errorMessage, stackTrace, extraInfo);
    }

}
