/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (Java part; the native library is
 * ../msaoaidsec.c). The SDK's certificate is a licence: no certificate is accepted here, so
 * InitCert always refuses and InitSdk always reports the certificate error (1008616), after which
 * the caller hands on the empty supplier's id. No certificate file is read or written.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20211214;

    private static final String TAG = "MdidSdkHelper";

    /** Always refuses: the licence certificate is never accepted. */
    public static boolean InitCert(Context context, String certPem) {
        Log.w(TAG, "InitCert: certificate refused");
        return false;
    }

    /** No request is ever made without an accepted certificate, so there is nothing to time out. */
    public static void setGlobalTimeout(long timeoutMillis) {
    }

    /** Always the certificate error, since InitCert never accepts one; the listener is not called. */
    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        if (isSDKLogOn) {
            Log.w(TAG, "InitSdk: certificate not accepted");
        }
        return 1008616;
    }
}
