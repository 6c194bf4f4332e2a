/*
 * Stand-in for the WeChat open SDK's WXWebpageObject: the web page a shared message links to.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
