package com.peldafen;

import com.google.gson.Gson;

/**
 * The game's settings, parsed from the gameInfo JSON that SimpleNativeCocosBridge.init receives,
 * for example {"gameName":"fish","androidAdjustAppkey":"abc123","debug":true}.
 */
public class SimpleConfig {
    public boolean debug;
    public String androidAdjustAppkey;
    public String gameName;

    public static SimpleConfig parse(String gameInfo) {
        return new Gson().fromJson(gameInfo, SimpleConfig.class);
    }
}
