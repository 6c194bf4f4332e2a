package com.peldafen.attribution;

/**
 * Where the install came from, as the attribution service reports it.
 */
public class SimpleAttributionInfo {
    String network;
    String campaign;
    String adgroup;
    String creative;
    String adid;

    public SimpleAttributionInfo(String network, String campaign, String adgroup, String creative, String adid) {
        this.network = network;
        this.campaign = campaign;
        this.adgroup = adgroup;
        this.creative = creative;
        this.adid = adid;
    }
}
