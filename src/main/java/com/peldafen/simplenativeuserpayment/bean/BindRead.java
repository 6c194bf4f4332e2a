package com.peldafen.simplenativeuserpayment.bean;

import java.util.Map;

/**
 * Body of a bind: the login type to add to the session's account, and its parameters.
 */
public class BindRead {
    String loginType;
    Map<String, String> params;

    public BindRead(String loginType, Map<String, String> params) {
        this.loginType = loginType;
        this.params = params;
    }
}
