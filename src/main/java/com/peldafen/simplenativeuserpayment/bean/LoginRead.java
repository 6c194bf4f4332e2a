package com.peldafen.simplenativeuserpayment.bean;

import java.util.Map;

/**
 * Body of a login: the login type and its parameters, and who is asking.
 */
public class LoginRead {
    String loginType;
    Map<String, String> params;
    String deviceid;
    String gameName;
    String platform;
    String pn;

    public LoginRead(String loginType, Map<String, String> params, String deviceid, String gameName, String platform, String pn) {
        this.loginType = loginType;
        this.params = params;
        this.deviceid = deviceid;
        this.gameName = gameName;
        this.platform = platform;
        this.pn = pn;
    }
}
