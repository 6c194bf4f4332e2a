/*
 * Stand-in for the WeChat open SDK's IWXAPI implementation. WeChat (a sign-in and payment app)
 * can't be had, so this talks by intents to whatever app is installed as com.tencent.mm:
 *
 * Installed: WeChat counts as installed only when the PackageManager knows the package
 * com.tencent.mm. That package's version code is the API level getWXAppSupportAPI reports
 * (0 when not installed). A run installs it with Robolectric:
 *     PackageInfo wx = new PackageInfo();
 *     wx.packageName = WXApiImpl.WX_PACKAGE;
 *     wx.setLongVersionCode(570425345);
 *     shadowOf(context.getPackageManager()).installPackage(wx);
 *
 * Request: sendReq starts (context.startActivity, FLAG_ACTIVITY_NEW_TASK) an intent with action
 * ACTION_REQUEST for the package com.tencent.mm. Its extras: EXTRA_TYPE (the request's getType),
 * EXTRA_APP_ID (the registered app id, or a pay request's own appId), EXTRA_CALLER (this app's
 * package name) and the request's fields under the EXTRA_* keys named after them. A run reads it
 * with shadowOf(application).getNextStartedActivity().
 *
 * Answer: WeChat answers by starting the caller's WXEntryActivity with an intent whose extras are
 * EXTRA_TYPE (1 login, 2 share, 5 pay, 19 mini program), EXTRA_ERR_CODE (int; ERR_COMM when
 * missing) and, for login, EXTRA_CODE, EXTRA_COUNTRY, EXTRA_LANG, EXTRA_STATE, EXTRA_URL, for a
 * mini program EXTRA_EXT_MSG. handleIntent turns it into the matching response and hands it to
 * onResp; an intent without a known EXTRA_TYPE is not WeChat's and gives false.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXApiImpl implements IWXAPI {

    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";

    public static final String EXTRA_TYPE = "wx_type";
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_CALLER = "wx_caller";
    // Login request and answer
    public static final String EXTRA_SCOPE = "wx_scope";
    public static final String EXTRA_STATE = "wx_state";
    // Payment request
    public static final String EXTRA_PARTNER_ID = "wx_partner_id";
    public static final String EXTRA_PREPAY_ID = "wx_prepay_id";
    public static final String EXTRA_NONCE_STR = "wx_nonce_str";
    public static final String EXTRA_TIME_STAMP = "wx_time_stamp";
    public static final String EXTRA_PACKAGE_VALUE = "wx_package_value";
    public static final String EXTRA_SIGN = "wx_sign";
    // Share request
    public static final String EXTRA_TRANSACTION = "wx_transaction";
    public static final String EXTRA_SCENE = "wx_scene";
    public static final String EXTRA_TITLE = "wx_title";
    public static final String EXTRA_DESCRIPTION = "wx_description";
    public static final String EXTRA_THUMB_DATA = "wx_thumb_data";
    public static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";
    // Mini program request
    public static final String EXTRA_USER_NAME = "wx_user_name";
    public static final String EXTRA_PATH = "wx_path";
    public static final String EXTRA_MINIPROGRAM_TYPE = "wx_miniprogram_type";
    // Answers
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_CODE = "wx_code";
    public static final String EXTRA_COUNTRY = "wx_country";
    public static final String EXTRA_LANG = "wx_lang";
    public static final String EXTRA_URL = "wx_url";
    public static final String EXTRA_EXT_MSG = "wx_ext_msg";

    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wxPackage() != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo wx = wxPackage();
        return wx == null ? 0 : (int) wx.getLongVersionCode();
    }

    private PackageInfo wxPackage() {
        try {
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_REQUEST).setPackage(WX_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_CALLER, context.getPackageName());
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            intent.putExtra(EXTRA_SCOPE, auth.scope).putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            intent.putExtra(EXTRA_APP_ID, pay.appId)
                    .putExtra(EXTRA_PARTNER_ID, pay.partnerId)
                    .putExtra(EXTRA_PREPAY_ID, pay.prepayId)
                    .putExtra(EXTRA_NONCE_STR, pay.nonceStr)
                    .putExtra(EXTRA_TIME_STAMP, pay.timeStamp)
                    .putExtra(EXTRA_PACKAGE_VALUE, pay.packageValue)
                    .putExtra(EXTRA_SIGN, pay.sign);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            intent.putExtra(EXTRA_TRANSACTION, share.transaction).putExtra(EXTRA_SCENE, share.scene);
            if (share.message != null) {
                intent.putExtra(EXTRA_TITLE, share.message.title)
                        .putExtra(EXTRA_DESCRIPTION, share.message.description)
                        .putExtra(EXTRA_THUMB_DATA, share.message.thumbData);
                if (share.message.mediaObject != null) {
                    intent.putExtra(EXTRA_WEBPAGE_URL, share.message.mediaObject.webpageUrl);
                }
            }
        } else if (req instanceof WXLaunchMiniProgram.Req) {
            WXLaunchMiniProgram.Req launch = (WXLaunchMiniProgram.Req) req;
            intent.putExtra(EXTRA_USER_NAME, launch.userName)
                    .putExtra(EXTRA_PATH, launch.path)
                    .putExtra(EXTRA_MINIPROGRAM_TYPE, launch.miniprogramType);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.country = intent.getStringExtra(EXTRA_COUNTRY);
                auth.lang = intent.getStringExtra(EXTRA_LANG);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                auth.url = intent.getStringExtra(EXTRA_URL);
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                resp = new PayResp();
                break;
            case 19:
                WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
                launch.extMsg = intent.getStringExtra(EXTRA_EXT_MSG);
                resp = launch;
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        handler.onResp(resp);
        return true;
    }
}
