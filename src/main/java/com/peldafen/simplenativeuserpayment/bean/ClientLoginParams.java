/*
 * Pairs a login method with its string key-value parameters; a login provider builds it and
 * returns it through its callback, and callers read both values through the getters.
 */
package com.peldafen.simplenativeuserpayment.bean;

import com.peldafen.userpayment.LOGIN_TYPE;

import java.util.Map;

public class ClientLoginParams {

    //登录方式
    LOGIN_TYPE loginType;
    //登录参数
    Map<String, String> params;

    public ClientLoginParams(LOGIN_TYPE loginType, Map<String, String> params) {
        this.loginType = loginType;
        this.params = params;
    }

    public LOGIN_TYPE getLoginType() {
        return loginType;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
