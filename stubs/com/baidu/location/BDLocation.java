/*
 * Stand-in for the Baidu location SDK's BDLocation: one result of LocationClient, made from an
 * Android Location (or none). No address lookup: the address, POI and description getters give
 * null.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String locTypeDescription;
    /** The Android fix this result was made from; null when there was none. */
    private final Location fix;
    private final long time;

    BDLocation(int locType, String locTypeDescription, Location fix) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
        this.fix = fix;
        this.time = fix != null ? fix.getTime() : System.currentTimeMillis();
    }

    /** The fix's time as "yyyy-MM-dd HH:mm:ss" (the time of the attempt when there was no fix). */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return fix != null ? fix.getLatitude() : 0;
    }

    public double getLongitude() {
        return fix != null ? fix.getLongitude() : 0;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return fix != null ? fix.getAccuracy() : 0;
    }

    /** Speed in km/h (Android gives m/s). */
    public float getSpeed() {
        return fix != null ? fix.getSpeed() * 3.6f : 0;
    }

    /** From the fix's extras "satellites" when the provider put it there, else 0. */
    public int getSatelliteNumber() {
        return fix != null && fix.getExtras() != null ? fix.getExtras().getInt("satellites", 0) : 0;
    }

    public boolean hasAltitude() {
        return fix != null && fix.hasAltitude();
    }

    public double getAltitude() {
        return fix != null ? fix.getAltitude() : 0;
    }

    /** The bearing in degrees. */
    public float getDirection() {
        return fix != null ? fix.getBearing() : 0;
    }

    /** 0: the device reports no GPS signal strength. */
    public int getGpsAccuracyStatus() {
        return 0;
    }

    /** 0: no carrier lookup. */
    public int getOperators() {
        return 0;
    }

    /** -1: the device tells nothing about being indoors. */
    public int getUserIndoorState() {
        return -1;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getTown() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }

    public PoiRegion getPoiRegion() {
        return null;
    }
}
