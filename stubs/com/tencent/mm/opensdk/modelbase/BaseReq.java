/*
 * Stand-in for the WeChat open SDK's BaseReq: a request the app sends to WeChat through
 * IWXAPI.sendReq (see openapi/WXApiImpl for how it travels).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** 1 login, 2 share, 5 pay, 19 mini program launch. */
    public abstract int getType();
}
