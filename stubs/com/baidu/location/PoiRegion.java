/*
 * Stand-in for the Baidu location SDK's PoiRegion (the area the fix lies in). The stand-in looks
 * up no address, so BDLocation.getPoiRegion is always null and none is made by it.
 */
package com.baidu.location;

public class PoiRegion {

    private final String derectionDesc;
    private final String name;
    private final String tags;

    public PoiRegion(String derectionDesc, String name, String tags) {
        this.derectionDesc = derectionDesc;
        this.name = name;
        this.tags = tags;
    }

    public String getDerectionDesc() {
        return derectionDesc;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }
}
