/*
 * Covers the shop and purchase paths of the payment module: loading shop items, starting orders,
 * error codes, consuming and pushing bought items, subscriptions, and purchases still owned from
 * an earlier run. Purchases are completed through the billing classes on the test's classpath, and
 * owned() reads back what the billing library still holds. init waits until shop items have
 * loaded, since most payment calls need them. initAndLogin adds a device login, and pay starts an
 * order and returns the gateway's order id from the success callback.
 */
package com.peldafen.simplenativeuserpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldafen.gateway.GameGateway;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridge;
import com.peldafen.simplenativeuserpayment.impl.GooglePay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppRun;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PaymentTest extends AppRun {
    static final String COIN = GameGateway.CONSUMABLE_ITEM;
    static final String GAME_INFO = "{\"gameName\":\"fish\",\"androidAdjustAppkey\":\"abc123\",\"debug\":true}";

    private void init() throws Exception {
        SimpleNativeCocosBridge.init(GAME_INFO);
        waitFor(() -> !SimpleNativeCocosBridge.getShopItems().isEmpty());
    }

    private void initAndLogin() throws Exception {
        init();
        SimpleNativeCocosBridge.loginWithTypeAsync("DEVICE");
        waitFor(SimpleNativeCocosBridge::isLogin);
    }

    private long pay(String itemId) throws Exception {
        SimpleNativeCocosBridge.startPayment(itemId, "cp-1");
        return awaitCallback("startPaymentSuccess").getAsJsonObject().get("gameOrderId").getAsLong();
    }

    private List<Integer> codes(String name) {
        List<Integer> codes = new ArrayList<>();
        callbacks(name).forEach(e -> codes.add(e.getAsJsonObject().get("code").getAsInt()));
        return codes;
    }

    private List<Purchase> owned(String type) {
        List<Purchase> owned = new ArrayList<>();
        BillingClient.newBuilder(activity).setListener((r, l) -> { }).enablePendingPurchases().build()
                .queryPurchasesAsync(type, (r, l) -> owned.addAll(l));
        // Runs the queued query callback on the main looper; without this step the list would be
        // returned before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        return owned;
    }

    @Test
    public void shopItemsReachTheScriptOnceLoaded() throws Exception {
        SimpleNativeCocosBridge.init(GAME_INFO);
        // Right after init no items are loaded yet, so the synchronous getter returns an empty
        // string.
        assertEquals("", SimpleNativeCocosBridge.getShopItems());
        SimpleNativeCocosBridge.getShopItemsAsync();
        String loaded = awaitCallback("getShopItemsAsyncSuccess").toString();
        assertTrue(loaded.contains(COIN) && loaded.contains(GameGateway.SUBSCRIPTION_ITEM));
        // Parsing and re-serialising the getter's text makes the comparison ignore formatting.
        assertEquals(loaded, JsonParser.parseString(SimpleNativeCocosBridge.getShopItems()).toString());
        SimpleNativeCocosBridge.getShopItemsAsync();
        // Once items are loaded, a second async request is answered by the time the main looper
        // has been idled, with no wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callbacks("getShopItemsAsyncSuccess").size());
    }

    @Test
    public void startPaymentOpensThePurchaseFlowForTheGatewaysOrder() throws Exception {
        initAndLogin();
        long orderId = pay(COIN);
        JsonObject bought = JsonParser.parseString(BillingStandIn.completePurchase().getOriginalJson()).getAsJsonObject();
        assertEquals("com.melnevo.fish.coin100", bought.get("productId").getAsString());
        assertEquals(Long.toString(orderId), bought.get("obfuscatedProfileId").getAsString());
        assertEquals(SimpleNativeCocosBridge.getGameAccountId(), bought.get("obfuscatedAccountId").getAsString());
    }

    @Test
    public void paymentErrorCodes() throws Exception {
        SimpleNativeCocosBridge.startPayment(COIN, "cp-1");
        SimpleNativeCocosBridge.startPaymentForSimpleGame(COIN);
        SimpleNativeCocosBridge.init(GAME_INFO);
        SimpleNativeCocosBridge.startPayment(COIN, "cp-1");
        SimpleNativeCocosBridge.querySubscriptionAsync();
        waitFor(() -> !SimpleNativeCocosBridge.getShopItems().isEmpty());
        SimpleNativeCocosBridge.startPayment("no_such_item", "cp-1");
        UserPaymentSDKContext.instance.findByItemId(COIN).getMethodItemMap().put("OTHER", "coin");
        SimpleNativeCocosBridge.startPayment(COIN, "cp-1");
        shadowOf(Looper.getMainLooper()).idle();
        // The codes follow the call order. startPayment before init gives 11008, and right after
        // init it gives 11007. An unknown item gives 11006, and an item whose method map gained an
        // "OTHER" entry gives 13001.
        assertEquals(List.of(11008, 11007, 11006, 13001), codes("startPaymentFail"));
        assertEquals(List.of(11008), codes("startPaymentForSimpleGameFail"));
        assertEquals(List.of(12006), codes("querySubscriptionAsyncFail"));
    }

    @Test
    public void startPaymentForSimpleGameLogsInFirst() throws Exception {
        init();
        SimpleNativeCocosBridge.startPaymentForSimpleGame(COIN);
        // No login call comes before this, yet the payment succeeds and leaves a session behind.
        assertTrue(awaitCallback("startPaymentForSimpleGameSuccess").getAsJsonObject().get("gameOrderId").getAsLong() > 0);
        assertTrue(SimpleNativeCocosBridge.isLogin());
    }

    @Test
    public void purchaseIsConsumedPushedAndGoneOnceTheGameConsumesIt() throws Exception {
        initAndLogin();
        long orderId = pay(COIN);
        BillingStandIn.completePurchase();
        JsonObject item = awaitCallback("getPurchaseItems").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(orderId, item.get("gameOrderId").getAsLong());
        // The pushed item carries the cp order id that was given to startPayment.
        assertEquals("cp-1", item.get("cpOrderId").getAsString());
        SimpleNativeCocosBridge.consumeItem(Long.toString(orderId));
        waitFor(() -> ShadowLog.getLogsForTag("SimpleUPConsume").size() > 0);
        // Counts the unconsumed-item fetches logged so far, so the next wait needs a fresh one.
        int fetches = ShadowLog.getLogsForTag("SimpleUPUnconsume").size();
        // Advancing the main looper 61 seconds lets another fetch run. That fetch must not push
        // the consumed item again, so there is still only one getPurchaseItems callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> ShadowLog.getLogsForTag("SimpleUPUnconsume").size() > fetches);
        assertEquals(1, callbacks("getPurchaseItems").size());
        // The consumed purchase is gone from the billing library as well.
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void purchasesOwnedAtStartAreHandledWhenBillingConnects() throws Exception {
        initAndLogin();
        long orderId = pay(COIN);
        buyOutsideTheApp(Long.toString(orderId));
        buyOutsideTheApp("not-a-number");
        // Resetting the context, the GooglePay instance and hasInited, then building a new
        // activity, plays out a new start with both purchases still owned.
        UserPaymentSDKContext.instance = new UserPaymentSDKContext();
        GooglePay.instance = new GooglePay();
        Field hasInited = UserPaymentSDK.class.getDeclaredField("hasInited");
        hasInited.setAccessible(true);
        hasInited.setBoolean(SimpleNativeAndroidSDK.getUserPaymentInterface(), false);
        // Stored in the activity field so that owned() and the later calls use the new activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        initAndLogin();
        assertEquals(orderId, awaitCallback("getPurchaseItems").getAsJsonObject().getAsJsonArray("items")
                .get(0).getAsJsonObject().get("gameOrderId").getAsLong());
        List<Purchase> left = owned(BillingClient.SkuType.INAPP);
        assertEquals(1, left.size());
        // Only the purchase whose profile id is an order id is consumed and pushed; the one with
        // "not-a-number" stays owned.
        assertEquals("not-a-number", left.get(0).getAccountIdentifiers().getObfuscatedProfileId());
        // Handling the unparsable profile id must not log a payment check failure.
        assertFalse(ShadowLog.getLogsForTag("PeldaFenUpload").stream().anyMatch(i -> i.msg.contains(EventName.CLIENT_PAYMENT_CHECK_FAIL)));
    }

    /** A purchase whose update the app never received (it was closed). */
    private void buyOutsideTheApp(String profileId) {
        // Uses its own client with a no-op listener, so the app's purchase listener never sees the
        // update.
        BillingClient client = BillingClient.newBuilder(activity).setListener((r, l) -> { }).enablePendingPurchases().build();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("com.melnevo.fish.coin100"))
                .setType(BillingClient.SkuType.INAPP).build(), (r, l) -> client.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(l.get(0)).setObfuscatedProfileId(profileId).build()));
        shadowOf(Looper.getMainLooper()).idle();
        BillingStandIn.completePurchase();
    }

    @Test
    public void subscriptionIsAcknowledgedCheckedAndPushed() throws Exception {
        initAndLogin();
        SimpleNativeCocosBridge.querySubscriptionAsync();
        assertEquals("{\"subscriptionItems\":[]}", awaitCallback("querySubscriptionAsyncSuccess").toString());
        pay(GameGateway.SUBSCRIPTION_ITEM);
        String orderId = BillingStandIn.completePurchase().getOrderId();
        // Waits until the pushed subscription items mention this purchase's order id.
        waitFor(() -> callbacks("getSubscriptionItems").toString().contains(orderId));
        assertTrue(callbacks("getSubscriptionItems").toString().contains(GameGateway.SUBSCRIPTION_ITEM));
        List<Purchase> subs = owned(BillingClient.SkuType.SUBS);
        assertEquals(1, subs.size());
        // The bought subscription is acknowledged in the billing library.
        assertTrue(subs.get(0).isAcknowledged());
    }

    @Test
    public void renewalSuffixIsStrippedFromOrderIds() {
        // The ".." renewal suffix is dropped, so "GPA.1-2..3" gives "GPA.1-2", and an id without
        // the suffix is returned unchanged.
        assertEquals("GPA.1-2", GooglePay.instance.toOriginalTransactionId("GPA.1-2..3"));
        assertEquals("GPA.1-2", GooglePay.instance.toOriginalTransactionId("GPA.1-2"));
    }
}
