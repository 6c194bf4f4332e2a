/*
 * Stand-in for the Baidu location SDK's Poi (a point of interest near the fix). The stand-in looks
 * up no address, so BDLocation.getPoiList is always null and none is made by it.
 */
package com.baidu.location;

public class Poi {

    private final String name;
    private final String tags;

    public Poi(String name, String tags) {
        this.name = name;
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }
}
