/*
 * onCreate first sets the static activity references, for ExtensionApi and the native bridge. It
 * then starts each helper with this activity, asks for the OAID asynchronously and reads a local
 * IPv4 address once. Permission and activity results land here and are forwarded to the helpers.
 * Each helper sees every request code, including codes for requests it did not make.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridge;

import java.io.FileNotFoundException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.cocos2dx.javascript.extension.ExtensionApi;
import org.cocos2dx.javascript.utils.BaiduLocation;
import org.cocos2dx.javascript.utils.BuglyAgent;
import org.cocos2dx.javascript.utils.HeadPortrait;
import org.cocos2dx.javascript.utils.OaidHelper;
import org.cocos2dx.javascript.utils.PhoneTool;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it sets up the bridges and tools the script calls, and hands them the
 * permission and activity results they wait for.
 */
public class AppActivity extends Cocos2dxActivity {
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * The OAID that OaidHelper hands on, and this device's own IPv4 address.
     */
    public String mOaid = "";
    public String mIpAdress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate, so the helpers below get an activity that has already
        // run it.
        super.onCreate(savedInstanceState);
        Log.i("heartbeatfishoverseas", "AppActivity onCreate");
        // Set before the helpers start, so the script side can reach this activity through
        // ExtensionApi.
        ExtensionApi.appActivity = this;
        SimpleNativeCocosBridge.setActivity(this);
        PhoneTool.init(this);
        HeadPortrait.init(this);
        BaiduLocation.initSDK(this);
        BuglyAgent.initSDK(this, BUGLY_APP_ID);
        // The OAID arrives through onIdsValid, possibly after onCreate returns. Until then mOaid
        // is "", so readers must allow for an empty value.
        new OaidHelper(new OaidHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                mOaid = oaid;
            }
        }).getDeviceIds(this);
        // Read only here at creation. A later network change does not update it.
        mIpAdress = getLocalIpAddress();
    }

    /**
     * Walks interfaces, and the addresses of each, in enumeration order and returns the first IPv4
     * address that is not loopback. IPv6 addresses are skipped. Returns "" when no address
     * qualifies or when the interface list throws SocketException.
     */
    private static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each helper gets the same arguments, in this order, after the base class.
        PhoneTool.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaiduLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HeadPortrait.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // If HeadPortrait throws FileNotFoundException, the stack trace is printed and that
            // result is dropped.
            HeadPortrait.onActivityResult(requestCode, resultCode, data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
