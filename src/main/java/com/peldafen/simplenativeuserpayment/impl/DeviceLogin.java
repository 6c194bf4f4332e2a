/*
 * Provides device-based login. It needs no setup and answers a login-parameter request at once by
 * returning the SDK context's device id under the key deviceId, tagged with the DEVICE login type.
 */
package com.peldafen.simplenativeuserpayment.impl;

import android.app.Activity;

import com.peldafen.SimpleConfig;
import com.peldafen.simplenativeuserpayment.UserPaymentSDKContext;
import com.peldafen.simplenativeuserpayment.bean.ClientLoginParams;
import com.peldafen.simplenativeuserpayment.inter.ILogin;
import com.peldafen.userpayment.LOGIN_TYPE;
import com.peldafen.userpayment.SDKCallback;

import java.util.HashMap;
import java.util.Map;

public class DeviceLogin implements ILogin {

    private static LOGIN_TYPE loginType = LOGIN_TYPE.DEVICE;

    /**
     * Left empty because getLoginParams reads nothing that init would prepare.
     */
    @Override
    public void init(Activity activity, SimpleConfig simpleConfig) {

    }

    @Override
    public void getLoginParams(SDKCallback<ClientLoginParams> sdkCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", UserPaymentSDKContext.instance.getSimpleStaticInfo().deviceid);
        sdkCallback.success(new ClientLoginParams(loginType, map));
    }
}
