/*
 * Stand-in for the WeChat open SDK's WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** checkSignature is not used: the stand-in checks no signature of the installed app. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
