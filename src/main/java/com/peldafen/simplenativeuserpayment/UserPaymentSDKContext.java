/*
 * Holds the process-wide state shared by the SDK: the logged-in account id and session token, the
 * static device and game info, and the loaded shop items with an index by item id. The token can
 * be persisted through Utils under one file name and key so a later run can restore it. Each
 * setContext restarts the item handlers for the new session. Shop items arrive through
 * initShopItemResult, which also initialises the payment services and notifies a waiting listener.
 */
package com.peldafen.simplenativeuserpayment;

import android.app.Activity;
import android.util.Log;

import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.base.Utils;
import com.peldafen.simplenativeuserpayment.services.ConsumeItemHandler;
import com.peldafen.simplenativeuserpayment.services.PaymentServices;
import com.peldafen.simplenativeuserpayment.services.UnconsumeItemHandler;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItem;
import com.peldafen.userpayment.ShopItemResult;

import java.util.HashMap;
import java.util.Map;

public class UserPaymentSDKContext {

    static String fileName = "PeldaFenUserPayment";
    static String key = "contextToken";

    public static UserPaymentSDKContext instance = new UserPaymentSDKContext();
    private Activity activity;

    private ShopItemResult shopItemResult = null;
    private SDKCallback<ShopItemResult> shopItemListener = null;
    private Map<String, ShopItem> itemMap = null;
    private SimpleStaticInfo simpleStaticInfo;
    private String sessionToken = null;
    /**
     * -1 means no account; isLogin treats any value not above zero as logged out.
     */
    private long gameAccountId = -1;


    public void init(Activity activity, SimpleStaticInfo simpleStaticInfo) {
        this.activity = activity;
        this.simpleStaticInfo = simpleStaticInfo;
    }


    public UserPaymentSDKContext() {

    }

    /**
     * Uses the activity given to init, so it must run after init.
     */
    public void clear() {
        this.sessionToken = null;
        this.gameAccountId = -1;
        Utils.clearDiskData(activity, fileName, key);
    }

    private void saveToDisk() {
        Utils.saveDiskData(activity, fileName, key, this.sessionToken);
        Log.i(UserPaymentSDK.LOG_TAG, "save token to disk");
    }

    public String getTokenFromDisk(Activity activity) {
        String token = Utils.readDiskData(activity, fileName, key);
        if (token != null) {
            Log.i(UserPaymentSDK.LOG_TAG, "find token in cache");
            return token;
        } else {
            Log.i(UserPaymentSDK.LOG_TAG, "no cache find");
            return null;
        }
    }


    /**
     * saveToDisk is true for a fresh login and false when the token was just read back from disk.
     */
    public void setContext(long gameAccountId, String sessionToken, boolean saveToDisk) {
        this.gameAccountId = gameAccountId;
        this.sessionToken = sessionToken;
        if (saveToDisk) {
            saveToDisk();
        }
        UnconsumeItemHandler.getInstance().onStart();
        ConsumeItemHandler.getInstance().start();
    }

    public SimpleStaticInfo getSimpleStaticInfo() {
        return simpleStaticInfo;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getGameAccountId() {
        return gameAccountId;
    }


    public void setShopItemsAsyncCallback(SDKCallback<ShopItemResult> callback) {
        this.shopItemListener = callback;
        if (shopItemResult != null) {
            shopItemListener.success(shopItemResult);
        }
    }

    public ShopItemResult getShopItemResult() {
        return shopItemResult;
    }


    public void initShopItemResult(ShopItemResult result) {
        shopItemResult = result;
        itemMap = new HashMap<>();
        // Item ids are the keys, so if an id appears twice the later item in the list wins.
        for (ShopItem item : shopItemResult.getItems()) {
            itemMap.put(item.getItemId(), item);
        }
        PaymentServices.initAllPay(activity,shopItemResult);
        if (shopItemListener != null) {
            shopItemListener.success(shopItemResult);
        }
    }

    /**
     * Returns null for unknown ids. itemMap exists only after initShopItemResult, so callers check
     * getShopItemResult first.
     */
    public ShopItem findByItemId(String itemId) {
        return itemMap.get(itemId);
    }


}
