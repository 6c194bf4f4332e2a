// Stand-in for the Adjust SDK: an attribution as Adjust's server reports it.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String adid;

    @Override
    public String toString() {
        return "network=" + network + " campaign=" + campaign + " adgroup=" + adgroup
                + " creative=" + creative + " adid=" + adid;
    }
}
