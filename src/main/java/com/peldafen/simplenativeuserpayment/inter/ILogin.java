package com.peldafen.simplenativeuserpayment.inter;

import android.app.Activity;

import com.peldafen.SimpleConfig;
import com.peldafen.simplenativeuserpayment.bean.ClientLoginParams;
import com.peldafen.userpayment.SDKCallback;

/**
 * A login provider: it gathers the parameters that the gateway's login and bind take.
 */
public interface ILogin {
    void init(Activity activity, SimpleConfig simpleConfig);

    void getLoginParams(SDKCallback<ClientLoginParams> sdkCallback);
}
