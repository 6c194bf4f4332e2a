package com.peldafen.simplenativeuserpayment.bean;

/**
 * Body of a Google purchase check: who is asking, and the purchase as Google Play signed it.
 */
public class GoogleCheckRead {
    String gameName;
    String platform;
    String pn;
    String deviceid;
    String originalJson;
    String signature;

    public GoogleCheckRead(String gameName, String platform, String pn, String deviceid, String originalJson, String signature) {
        this.gameName = gameName;
        this.platform = platform;
        this.pn = pn;
        this.deviceid = deviceid;
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
