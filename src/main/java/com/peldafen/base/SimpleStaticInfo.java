package com.peldafen.base;

import android.content.Context;

import java.util.UUID;

/**
 * Who is asking: this device, the game, the platform and the package name. The device id is made
 * once and kept on disk, so it stays the same across starts.
 */
public class SimpleStaticInfo {
    static String fileName = "PeldaFenBase";
    static String key = "deviceid";

    public String deviceid;
    public String gameName;
    public String platform = "android";
    public String pn;

    public SimpleStaticInfo(Context context, String gameName) {
        this.deviceid = Utils.readDiskData(context, fileName, key);
        if (this.deviceid == null) {
            this.deviceid = UUID.randomUUID().toString();
            Utils.saveDiskData(context, fileName, key, this.deviceid);
        }
        this.gameName = gameName;
        this.pn = context.getPackageName();
    }
}
