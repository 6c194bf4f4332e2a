package com.peldafen.simplenativead;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * What the network reports about one ad: the network that served it and the placement (the scene
 * the game showed it for; null for a banner, and then left out of the JSON).
 */
public class SimpleAdCallbackInfo {
    private static Gson gson = new Gson();
    public String networkName;
    public String placement;

    public SimpleAdCallbackInfo(String networkName, String placement) {
        this.networkName = networkName;
        this.placement = placement;
    }

    public JsonElement toJson() {
        return gson.toJsonTree(this);
    }
}
