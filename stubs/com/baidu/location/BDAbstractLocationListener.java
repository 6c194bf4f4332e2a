/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener: LocationClient hands each
 * BDLocation to onReceiveLocation on the main looper. The stand-in raises no hot spot or
 * diagnostic messages, so those two do nothing unless overridden.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String err) {
    }
}
