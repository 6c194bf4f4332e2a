// Stand-in for Google Play billing: the Play account of this process. It owns only what a test's
// own completePurchase call bought, keeps every purchase it issued so that the game gateway's
// stand-in can check one (isRecorded), and remembers the purchase flow opened last.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingStandIn {
    /** Owned purchases by purchase token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** Signature of each original JSON this store issued. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private static BillingClient flowClient;
    private static BillingFlowParams flow;
    private static int orderCount = 0;

    private BillingStandIn() {
    }

    /**
     * Completes the purchase flow opened last: the purchase is owned from now on, and that
     * client's listener receives it (OK) on the main looper.
     */
    public static Purchase completePurchase() {
        if (flow == null) {
            throw new IllegalStateException("no purchase flow is open");
        }
        BillingClient client = flowClient;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("orderId", String.format(Locale.US, "GPA.3300-0000-0000-%05d", ++orderCount));
        fields.put("packageName", client.packageName);
        fields.put("productId", flow.skuDetails.getSku());
        fields.put("purchaseTime", System.currentTimeMillis());
        fields.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        fields.put("purchaseToken", UUID.randomUUID().toString());
        fields.put("obfuscatedAccountId", flow.accountId);
        fields.put("obfuscatedProfileId", flow.profileId);
        fields.put("acknowledged", false);
        Purchase purchase = issue(flow.skuDetails.type, fields);
        flow = null;
        flowClient = null;
        post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return purchase;
    }

    /** True only when this store issued exactly this purchase with this signature. */
    public static boolean isRecorded(String originalJson, String signature) {
        return originalJson != null && signature != null && signature.equals(issued.get(originalJson));
    }

    public static void reset() {
        owned.clear();
        issued.clear();
        flow = null;
        flowClient = null;
    }

    static void openFlow(BillingClient client, BillingFlowParams params) {
        flowClient = client;
        flow = params;
    }

    /** Writes and signs the purchase's JSON, records it, and owns it under its token. */
    static Purchase issue(String type, Map<String, Object> fields) {
        fields.values().removeIf(Objects::isNull);
        String json = new JSONObject(fields).toString();
        String signature = UUID.nameUUIDFromBytes(json.getBytes(StandardCharsets.UTF_8)).toString();
        Purchase purchase = new Purchase(type, fields, json, signature);
        issued.put(json, signature);
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
