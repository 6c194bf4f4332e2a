/*
 * Stand-in for the Baidu location SDK's LocationClient, as a device: once started, it reads
 * Android's last known location from LocationManager (the GPS provider first when the option
 * opens GPS, then the network provider) and hands each registered listener, on the main looper,
 * a BDLocation: type 61 (TypeGpsLocation) for a GPS fix, 161 (TypeNetWorkLocation) for a network
 * fix, 62 (TypeCriteriaException) when there is none (or the location permission is missing).
 * The first result is posted at start; with a scan span of 1000 ms or more it repeats at that
 * span until stop. A run sets the fix with Robolectric:
 *     Location fix = new Location(LocationManager.GPS_PROVIDER);
 *     fix.setLatitude(31.2304); fix.setLongitude(121.4737);
 *     fix.setTime(System.currentTimeMillis());
 *     (optional: fix.setSpeed, fix.setAltitude, fix.setExtras(bundle with int "satellites"))
 *     shadowOf(context.getSystemService(LocationManager.class))
 *             .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
 * (the same with NETWORK_PROVIDER for a network fix), then idles the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** What getVersion reports: this stand-in, not a Baidu release. */
    public static final String VERSION = "stand-in";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = read();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public String getVersion() {
        return VERSION;
    }

    private BDLocation read() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = option.openGps ? lastKnown(manager, LocationManager.GPS_PROVIDER) : null;
        if (fix != null) {
            return new BDLocation(BDLocation.TypeGpsLocation, "GPS fix", fix);
        }
        fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        if (fix != null) {
            return new BDLocation(BDLocation.TypeNetWorkLocation, "network fix", fix);
        }
        return new BDLocation(BDLocation.TypeCriteriaException, "no location fix", null);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
