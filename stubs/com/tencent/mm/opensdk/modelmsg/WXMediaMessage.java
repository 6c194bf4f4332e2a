/*
 * Stand-in for the WeChat open SDK's WXMediaMessage: the message a share request carries.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    /** The thumbnail as encoded image bytes. */
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
