/*
 * Stand-in for the Baidu location SDK's LocationClientOption: only the settings the stand-in's
 * LocationClient acts on.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    /** Whether the GPS provider's fix is used (before the network's); off by default. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** 0 (the default) gives one fix per start; 1000 ms or more repeats the fix at that span. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
