/*
 * Sends one asynchronous POST with an empty body to the shop items path, and Gson turns the
 * answer's JSON into a ShopItemResult. On success the result goes to
 * UserPaymentSDKContext.initShopItemResult. A failure is only logged and nothing is retried, so
 * the items stay unloaded until onStart runs again. Callers share one instance through
 * getInstance.
 */
package com.peldafen.simplenativeuserpayment.services;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.peldafen.simplenativeuserpayment.ServerCall;
import com.peldafen.simplenativeuserpayment.UrlPath;
import com.peldafen.simplenativeuserpayment.UserPaymentSDK;
import com.peldafen.simplenativeuserpayment.UserPaymentSDKContext;
import com.peldafen.simplenativeuserpayment.bean.NullBodyRead;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.State;

/**
 * Loads the game's shop items from the gateway into UserPaymentSDKContext, which then sets up each
 * pay method with them.
 */
public class ShopItemHandler {
    static String LOG_TAG = UserPaymentSDK.LOG_TAG + "ShopItem";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ShopItemHandler instance = new ShopItemHandler();

    public static ShopItemHandler getInstance() {
        return instance;
    }

    public void onStart() {
        new ServerCall<NullBodyRead, ShopItemResult>().postJsonAsync(false, UrlPath.SHOP_ITEMS_PATH,
                new NullBodyRead(),
                new SDKCallback<ShopItemResult>() {
                    @Override
                    public void success(ShopItemResult result) {
                        Log.i(LOG_TAG, "load shop items success " + result.getItems().size());
                        UserPaymentSDKContext.instance.initShopItemResult(result);
                    }

                    @Override
                    public void fail(State state) {
                        Log.e(LOG_TAG, "load shop items fail " + state.toString());
                    }
                },
                new ResponseParser<ShopItemResult>() {
                    @Override
                    public ShopItemResult parse(JsonElement element) {
                        // Uses a new Gson for each parse. Gson fills fields by name, so the
                        // answer's keys must match the field names: items, and for each item
                        // itemId, itemType and methodItemMap.
                        return new Gson().fromJson(element, ShopItemResult.class);
                    }
                });
    }
}
