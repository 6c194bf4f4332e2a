package com.melnevo.fish.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps Baidu's LocationClient. The client is shared (setLocationOption is static): each new
 * LocationService makes a new client for its context, and every member then acts on that one.
 */
public class LocationService {

    private static LocationClient client = null;
    private static final Object objLock = new Object();
    private LocationClientOption mOption;

    public LocationService(Context locationContext) {
        synchronized (objLock) {
            client = new LocationClient(locationContext);
            client.setLocOption(getDefaultLocationClientOption());
        }
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * A running client is stopped first, so the next start applies the option and gives a fresh
     * fix.
     */
    public static boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        synchronized (objLock) {
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
        }
        return true;
    }

    /**
     * GPS on, a fix at start and then every 3 seconds until stop.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setOpenGps(true);
            mOption.setScanSpan(3000);
        }
        return mOption;
    }

    public void start() {
        synchronized (objLock) {
            if (!client.isStarted()) {
                Log.i("heartbeatfishoverseas", "定位服务启动");
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client.isStarted()) {
                Log.i("heartbeatfishoverseas", "定位服务停止");
                client.stop();
            }
        }
    }

    public String getSDKVersion() {
        return client.getVersion();
    }
}
