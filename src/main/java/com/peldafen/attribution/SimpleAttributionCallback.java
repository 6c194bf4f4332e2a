/*
 * Receives the attribution result that a BaseAttribution module forwards.
 */
package com.peldafen.attribution;

public interface SimpleAttributionCallback {
    void getAttribution(SimpleAttributionInfo simpleAttributionInfo);
}
