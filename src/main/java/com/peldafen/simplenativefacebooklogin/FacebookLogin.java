/*
 * Runs a Facebook login for the payment SDK. init stores the host activity. getLoginParams stores
 * the caller's callback and then opens PeldaFenFacebookLoginActivity, which reads that callback
 * back through getInstance().getCallback() to report the result. init must run before
 * getLoginParams, because the activity field stays null until then.
 */
package com.peldafen.simplenativefacebooklogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.peldafen.SimpleConfig;
import com.peldafen.simplenativeuserpayment.UserPaymentSDK;
import com.peldafen.simplenativeuserpayment.bean.ClientLoginParams;
import com.peldafen.simplenativeuserpayment.inter.ILogin;
import com.peldafen.userpayment.LOGIN_TYPE;
import com.peldafen.userpayment.SDKCallback;

/**
 * Singleton provider. PeldaFenFacebookLoginActivity reads the pending callback back through
 * getInstance(), so only one login can be pending at a time.
 */
public class FacebookLogin implements ILogin {
    public static LOGIN_TYPE loginType = LOGIN_TYPE.FACEBOOK;
    public static String LOG_TAG = UserPaymentSDK.LOG_TAG + "Facebook";
    private static FacebookLogin instance = new FacebookLogin();
    public static FacebookLogin getInstance() {
        return instance;
    }

    private Activity activity;

    /**
     * Replaced on every getLoginParams call, so a later request takes over the slot of an earlier
     * one.
     */
    private SDKCallback<ClientLoginParams> callback = null;

    @Override
    public void init(Activity activity, SimpleConfig simpleConfig) {
       this.activity = activity;
    }

    public SDKCallback<ClientLoginParams> getCallback() {
        return callback;
    }

    @Override
    public void getLoginParams(SDKCallback<ClientLoginParams> callback) {
        try {
            this.callback = callback;
            Intent intent = new Intent(activity, PeldaFenFacebookLoginActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            // If opening the login screen throws, the error is only logged and the stored callback
            // gets no result.
            Log.e(LOG_TAG, "open facebook login catch unknow exception", e);
        }
    }


}
