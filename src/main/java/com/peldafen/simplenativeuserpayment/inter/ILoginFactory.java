/*
 * Maps a LOGIN_TYPE to its provider and initialises that provider before returning it.
 */
package com.peldafen.simplenativeuserpayment.inter;

import android.app.Activity;

import com.peldafen.SimpleConfig;
import com.peldafen.simplenativefacebooklogin.FacebookLogin;
import com.peldafen.simplenativegoogleplaylogin.GooglePlayLogin;
import com.peldafen.simplenativeuserpayment.impl.DeviceLogin;
import com.peldafen.userpayment.LOGIN_TYPE;

public class ILoginFactory {

    /**
     * Returns the provider of that login type, initialised, or null for a type without one.
     */
    public static ILogin getLogin(Activity activity, SimpleConfig simpleConfig, LOGIN_TYPE loginType) {
        ILogin login;
        switch (loginType) {
            // DeviceLogin is new on each call, while the Facebook and Google Play providers are
            // shared instances, so init runs on them again at every call.
            case DEVICE:
                login = new DeviceLogin();
                break;
            case FACEBOOK:
                login = FacebookLogin.getInstance();
                break;
            case GOOGLE_PLAY:
                login = GooglePlayLogin.getInstance();
                break;
            // Returns before init, so an unknown type causes no side effects.
            default:
                return null;
        }
        login.init(activity, simpleConfig);
        return login;
    }
}
