/*
 * Stand-in for the WeChat open SDK's SendAuth: the sign-in request and WeChat's answer (type 1).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String country;
        public String lang;
        public String state;
        public String url;

        @Override
        public int getType() {
            return 1;
        }
    }
}
