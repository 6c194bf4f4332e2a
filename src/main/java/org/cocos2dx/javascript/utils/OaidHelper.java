/*
 * Obtains the device's OAID through MdidSdkHelper and hands it to an AppIdsUpdater callback. The
 * constructor loads the native library and warns when HELPER_VERSION_CODE differs from the SDK's
 * version code. getDeviceIds sets up the certificate from an asset PEM until that succeeds, starts
 * the SDK with this object as listener, and acts on the returned code. For the logged failure
 * codes it calls onSupport itself with a new IdSupplierImpl, while for the async code it leaves
 * the call to the SDK. onSupport builds a JSON object of the flags and ids for logging and passes
 * only the OAID to the updater.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 接入Android移动安全联盟
 */
public class OaidHelper implements IIdentifierListener {
    public static final int HELPER_VERSION_CODE = 20211214;
    public static final String TAG = "OaidHelper";
    public static final String ASSET_FILE_NAME_CERT = "com.melnevo.fish.cert.pem";
    /**
     * Becomes true only when InitCert succeeds, so a failed attempt is repeated on the next
     * getDeviceIds call.
     */
    private boolean isCertInit = false;
    public boolean isSDKLogOn = true;
    private final AppIdsUpdater appIdsUpdater;

    /**
     * 获取设备标识的回调接口
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    public OaidHelper(AppIdsUpdater updater) {
        Log.w(TAG, "安全联盟 初始化");
        // Load failures are caught and printed, so the constructor still completes if the native
        // library cannot be loaded.
        try {
            System.loadLibrary("msaoaidsec");
        } catch(RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // A version mismatch is only logged; construction continues.
        if (HELPER_VERSION_CODE != MdidSdkHelper.SDK_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }
        this.appIdsUpdater = updater;
    }

    /**
     * @description 获取安全联盟OAID
     * @param context 上下文环境
     */
    public void getDeviceIds(Context context) {
        if (!isCertInit)
        {
            isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(
                    context, ASSET_FILE_NAME_CERT));
            if (!isCertInit)
            {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        // The 5000 ms timeout is applied on every call, before InitSdk.
        MdidSdkHelper.setGlobalTimeout(5000);
        int errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, this);
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        // Each failure branch below calls onSupport with a new IdSupplierImpl, so the updater
        // still receives whatever OAID that object reports.
        if (errCode == 1008616)
        {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(idSupplier);
        }
        else if (errCode == 1008612)
        {
            Log.w(TAG, "device not supported");
            onSupport(idSupplier);
        }
        else if (errCode == 1008613)
        {
            Log.w(TAG, "failed to load config file");
            onSupport(idSupplier);
        }
        else if (errCode == 1008611)
        {
            Log.w(TAG, "manufacturer not supported");
            onSupport(idSupplier);
        }
        else if (errCode == 1008614)
        {
            // No callback is made here; the SDK invokes onSupport on this listener when the ids
            // are ready.
            Log.i(TAG, "result delay (async)");
            // 获取接口是异步的，结果会在 onSupport 的回调
            // 需要异步等待 oaid 等信息
        }
        else if (errCode == 1008615)
        {
            Log.w(TAG, "sdk call error");
            onSupport(idSupplier);
        }
        else if (errCode == 1008610)
        {
            // onSupport is not called here; the updater hears of the result only if the SDK
            // invokes the listener.
            Log.i(TAG, "result ok (sync)");
            // 获取接口是同步的
        }
        else
        {
            // Unrecognised codes are only logged, so this method does not call the updater for
            // them.
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null)
        {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        if (appIdsUpdater == null)
        {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        boolean isSupported = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        // The JSON object only feeds the log line below; the updater receives just the OAID
        // string.
        JSONObject object = new JSONObject();
        try {
            object.put("isSupported", isSupported);
            object.put("isLimited", isLimited); // 是否开启了广告跟踪限制
            object.put("oaid", oaid);
            object.put("vaid", vaid);
            object.put("aaid", aaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "安全联盟返回  " + object.toString());
        appIdsUpdater.onIdsValid(oaid);
    }

    /**
     * 从安装包读取证书
     * @param context 上下文环境
     * @param name 证书名字
     * @return 证书字符串
     */
    public static String loadPemFromAssetFile(final Context context, final String name) {
        try (InputStream is = context.getAssets().open(name);
             BufferedReader bf = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bf.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }
}
