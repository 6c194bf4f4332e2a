/*
 * Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request, built by
 * IWXAPI.handleIntent from the intent WeChat starts WXEntryActivity with.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    /** The type of the request this answers: 1 login, 2 share, 5 pay, 19 mini program launch. */
    public abstract int getType();
}
