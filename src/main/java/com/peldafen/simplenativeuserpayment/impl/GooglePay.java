/*
 * Connects the shop to Google Play Billing through a static shared instance. init maps each shop
 * item's GOOGLE product id to its item, registers this object as the purchase listener and
 * connects; a good connection replays owned in-app purchases and refreshes subscriptions.
 * startPayment reconnects if needed, looks up the SKU and opens the purchase screen, and the
 * outcome arrives in onPurchasesUpdated, which feeds processPurchases. Consumable purchases are
 * checked by the server and then consumed; other purchased items are acknowledged, checked and
 * followed by a subscription refresh for UnconsumeItemHandler. init must run before the other
 * methods, because it creates billingClient and the item map.
 */
package com.peldafen.simplenativeuserpayment.impl;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.simplenativeuserpayment.EventName;
import com.peldafen.simplenativeuserpayment.ServerCall;
import com.peldafen.simplenativeuserpayment.UrlPath;
import com.peldafen.simplenativeuserpayment.UserPaymentSDK;
import com.peldafen.simplenativeuserpayment.UserPaymentSDKContext;
import com.peldafen.simplenativeuserpayment.bean.GoogleCheckRead;
import com.peldafen.simplenativeuserpayment.bean.GoogleCheckResult;
import com.peldafen.simplenativeuserpayment.bean.GoogleQuerySubRead;
import com.peldafen.simplenativeuserpayment.bean.GoogleQuerySubResult;
import com.peldafen.simplenativeuserpayment.contants.ERROR_CODE;
import com.peldafen.simplenativeuserpayment.contants.ITEM_TYPE;
import com.peldafen.simplenativeuserpayment.contants.PAY_TYPE;
import com.peldafen.simplenativeuserpayment.inter.IPay;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.simplenativeuserpayment.services.UnconsumeItemHandler;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItem;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.StartPaymentResult;
import com.peldafen.userpayment.State;
import com.peldafen.userpayment.SubscriptionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GooglePay implements IPay, PurchasesUpdatedListener {

    /**
     * Key used to look up this channel's product id in each ShopItem's method-to-item map, through
     * toString().
     */
    public static PAY_TYPE payType = PAY_TYPE.GOOGLE;
    /**
     * startPayment and querySubscription dereference billingClient, so init must have run on this
     * same instance first.
     */
    public static GooglePay instance = new GooglePay();
    public static String LOG_TAG = UserPaymentSDK.LOG_TAG + "GooglePay";
    /**
     * Created in init and null until then.
     */
    BillingClient billingClient = null;
    /**
     * Maps a billing product id (SKU) to its shop item and is rebuilt on every init;
     * processPurchases uses it to choose between consuming and acknowledging.
     */
    private Map<String, ShopItem> productIdToItemMap;
    private Activity activity;

    /**
     * Becomes true once init has run, whether or not the billing connection succeeded.
     */
    public boolean hasInited = false;

    /**
     * Items without a GOOGLE product id stay out of the map, so their purchases later log "find no
     * item" and take the acknowledge path. Example: an item whose map holds GOOGLE -> coins_100 is
     * stored under the key coins_100.
     */
    @Override
    public void init(Activity activity, ShopItemResult data) {
        this.activity = activity;
        productIdToItemMap = new HashMap<>();
        for (ShopItem shopitem : data.getItems()) {
            String productId = shopitem.getMethodItemMap().get(payType.toString());
            Log.i(LOG_TAG, "find item " + productId + " " + shopitem.getItemId());
            if (productId != null) {
                productIdToItemMap.put(productId, shopitem);
            }
        }
        // Pending purchases are enabled, so purchases can arrive in a state other than PURCHASED;
        // processPurchases only logs those.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a good connection, owned in-app purchases are replayed first and then the
                // server is asked about subscriptions; both calls are asynchronous and neither
                // waits for the other.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "connect to google ok");
                    queryPurchase();
                    querySubscriptionAndCall();
                } else {
                    Log.i(LOG_TAG, "connect success but return " + billingResult.getResponseCode() + " not ok");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(LOG_TAG, "connect fail and would try before buying");
            }
        });
        hasInited = true;
    }

    /**
     * Fetches the in-app purchases still owned by the account, so unconsumed or unacknowledged
     * ones go through the same processing as fresh purchase updates. Errors are only logged.
     */
    private void queryPurchase() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "google query purchase success");
                    processPurchases(purchaseList);
                } else {
                    Log.e(LOG_TAG, "google start up query purchase error");
                }
            }
        });
    }

    /**
     * Lists the subscription purchases the billing client reports, cuts each order id down to its
     * base transaction id, and posts the ids to the server, whose answer becomes the
     * SubscriptionData. A billing error fails the callback with CLIENT_GOOGLE_QUERY_FAIL; a server
     * failure is uploaded as an event and passed on unchanged.
     */
    public void querySubscription(SDKCallback<SubscriptionData> sdkCallback) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "google query subscription success");
                    // An empty purchase list still sends an empty id list to the server.
                    List<String> ids = new ArrayList<>();
                    for (Purchase purchase : purchaseList) {
                        ids.add(toOriginalTransactionId(purchase.getOrderId()));
                    }
                    new ServerCall<GoogleQuerySubRead, GoogleQuerySubResult>().postJsonAsync(false, UrlPath.GOOGLE_QUERY_SUB_PATH, new GoogleQuerySubRead(ids), new SDKCallback<GoogleQuerySubResult>() {
                        @Override
                        public void success(GoogleQuerySubResult googleQuerySubResult) {
                            sdkCallback.success(new SubscriptionData(googleQuerySubResult.getSubscriptionItems()));
                        }

                        @Override
                        public void fail(State state) {
                            Map<String, String> m = new HashMap<>();
                            m.put("code", Integer.toString(state.getCode()));
                            m.put("msg", state.getMsg());
                            PeldaFenUploadService.log(EventName.CLIENT_PAYMENT_QUERYSUB_FAIL, m);
                            Log.e(LOG_TAG, "fail to query google sub " + state.getCode() + " " + state.getMsg());
                            sdkCallback.fail(state);
                        }
                    }, new ResponseParser<GoogleQuerySubResult>() {
                        @Override
                        public GoogleQuerySubResult parse(JsonElement json) {
                            // Gson maps the response JSON directly onto the result class, so the
                            // server's field name must match subscriptionItems.
                            return (new Gson()).fromJson(json, GoogleQuerySubResult.class);
                        }
                    });
                } else {
                    Log.e(LOG_TAG, "google query subscription error " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // The billing code and debug message are appended to the message so this
                    // failure can be told apart from server errors.
                    sdkCallback.fail(ERROR_CODE.CLIENT_GOOGLE_QUERY_FAIL.withMsg(" query result " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Renewals of a subscription carry order ids of the form base..N, so cutting at the first ".."
     * gives the base id shared by every renewal. Example: "GPA.1234-5678..2" becomes
     * "GPA.1234-5678", and an id without ".." is returned unchanged.
     */
    public String toOriginalTransactionId(String oid) {
        int separator = oid.indexOf("..");
        String id;
        if (separator >= 0) {
            id = oid.substring(0, separator);
        } else {
            id = oid;
        }
        return id;
    }

    /**
     * When the client is ready, the SKU lookup starts at once. Otherwise one reconnect is tried,
     * and the lookup goes on only if setup returns OK; if not, the callback fails with
     * RESPONSE_NOTOK or NOT_CONNECT.
     */
    @Override
    public void startPayment(long orderId, ShopItem item, String methodItemId, SDKCallback<StartPaymentResult> sdkCallback) {
        if (billingClient.isReady()) {
            querySku(orderId, item, methodItemId, sdkCallback);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(LOG_TAG, "connect to google ok");
                        querySku(orderId, item, methodItemId, sdkCallback);
                    } else {
                        sdkCallback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_RESPONSE_NOTOK.withMsg("in api onBillingSetupFinished"));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.i(LOG_TAG, "connect fail and would try before buying");
                    sdkCallback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_NOT_CONNECT);
                }
            });
        }
    }

    /**
     * The SKU type follows the item: a consumable is queried as an in-app product and a
     * subscription as a subscription, while an item that is neither gets an empty type string.
     */
    private void querySku(long orderId, ShopItem item, String methodItemId, SDKCallback<StartPaymentResult> sdkCallback) {
        List<String> skuList = new ArrayList<>();
        skuList.add(methodItemId);
        String typeStr;
        if (item.isConsume()) {
            typeStr = BillingClient.SkuType.INAPP;
        } else if (item.isSubscription()) {
            typeStr = BillingClient.SkuType.SUBS;
        } else {
            typeStr = "";
        }
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(typeStr);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SkuDetails skuDetails = null;
                            // The response may hold other SKUs or none, so the requested id is
                            // matched exactly, and only that entry can start billing.
                            for (SkuDetails detail : skuDetailsList) {
                                if (detail.getSku().equals(methodItemId)) {
                                    skuDetails = detail;
                                    break;
                                }
                            }
                            if (skuDetails != null) {
                                startBilling(orderId, skuDetails, sdkCallback);
                            } else {
                                Log.e(LOG_TAG, "not find " + methodItemId + " in google's sku");
                                sdkCallback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_SKU_NOT_FOUND.withMsg(methodItemId));
                            }
                        } else {
                            Log.e(LOG_TAG, "querySkuDetailsAsync return fail");
                            sdkCallback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_RESPONSE_NOTOK.withMsg("in api querySkuDetailsAsync"));
                        }
                    }
                });

    }

    private void startBilling(long orderId, SkuDetails skuDetails, SDKCallback<StartPaymentResult> sdkCallback) {
        // Both ids are written as decimal strings so that the purchase carries them back;
        // consumePurchase and ackSubscription later require the profile id to parse as a long.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedProfileId(Long.toString(orderId))//兼做orderid
                .setObfuscatedAccountId(Long.toString(UserPaymentSDKContext.instance.getGameAccountId())).build();
        // Uses the activity stored by init to show the purchase screen.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // Success here only means the purchase screen opened; the real outcome arrives in
        // onPurchasesUpdated and never reaches this callback.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            sdkCallback.success(new StartPaymentResult(orderId));
        } else {
            Log.e(LOG_TAG, "startBilling getting code " + responseCode);
            sdkCallback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_BUY_FAIL.withMsg("getting code:" + responseCode));
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result,
                                   @Nullable List<Purchase> purchases) {
        // The parameter is marked non-null, but a null result is still guarded against and
        // dropped.
        if (result == null) {
            Log.wtf(LOG_TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        Log.d(LOG_TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Only OK carries purchases to process. Cancel, already-owned, developer error and every
        // other code are only logged, and nothing here reports back to a startPayment caller.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(LOG_TAG, "onPurchasesUpdated: null purchase list");
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(LOG_TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
                default:
        }
    }

    /**
     * Handles each purchase on its own. A purchase counts as consumable if any of its SKUs maps to
     * an item of type consume, and it is consumed after a server check. Any other PURCHASED
     * purchase, including one whose SKUs are missing from the map, is acknowledged only if it is
     * not yet acknowledged. Other states are logged with their SKUs joined together.
     */
    private void processPurchases(List<Purchase> purchases) {
        Log.i(LOG_TAG, "ready to processPurchases with " + purchases.size() + " items");
        for (Purchase purchase : purchases) {
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    boolean isConsume = false;
                    // A purchase may cover several SKUs, and the loop keeps going after a match so
                    // that every SKU is logged.
                    Iterator<String> iterator = purchase.getSkus().iterator();
                    while (iterator.hasNext()) {
                        String skuId = iterator.next();
                        ShopItem item = productIdToItemMap.get(skuId);
                        Log.i(LOG_TAG, "find sku is " + skuId);
                        if (item != null) {
                            Log.i(LOG_TAG, "find item " + item.getItemId() + " " + item.getItemType() + " match to sku " + skuId);
                            // The comparison uses the enum constant's name, so the item type
                            // string must be exactly "consume", case included.
                            if (item.getItemType().equals(ITEM_TYPE.consume.name())) {
                                isConsume = true;
                            }
                        } else {
                            Log.e(LOG_TAG, "find no item match to sku " + skuId);
                        }
                    }
                    if (isConsume) {
                        consumePurchase(purchase);
                    } else {
                        // Because already-acknowledged purchases are skipped, they are not sent to
                        // the server again at startup.
                        if (!purchase.isAcknowledged()) {
                            ackSubscription(purchase);
                        }
                    }
                    break;
                default:
                    String skuids = "";
                    for (String skuId : purchase.getSkus()) {
                        skuids += skuId;
                    }
                    Log.i(LOG_TAG, "find " + skuids + " " + purchase.getPurchaseState());
            }
        }
    }

    /**
     * Refreshes subscriptions from the server and hands the result to UnconsumeItemHandler; a
     * failure is already logged inside querySubscription, so nothing more is done here.
     */
    private void querySubscriptionAndCall() {
        querySubscription(new SDKCallback<SubscriptionData>() {
            @Override
            public void success(SubscriptionData subscriptionData) {
                UnconsumeItemHandler.getInstance().callSubscriptions(subscriptionData);
            }

            @Override
            public void fail(State state) {

            }
        });
    }

    /**
     * The purchase must carry the numeric profile id set in startBilling; otherwise it is skipped
     * and stays unconsumed, so the next startup queryPurchase finds it again.
     */
    private void consumePurchase(Purchase purchase) {
        String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        if (profileId != null) {
            try {
                // Parsed only to check the format; the value is discarded.
                Long.valueOf(profileId);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "find purchase with profileId " + profileId + " not long and skip");
                return;
            }
        } else {
            Log.e(LOG_TAG, "find purchase without profileId and skip");
            return;
        }
        Log.i(LOG_TAG, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());

        // The server checks the raw purchase JSON and its signature along with game, platform and
        // device details. The item is consumed only after this check succeeds, so a failed check
        // leaves the purchase to be tried again at the next startup.
        new ServerCall<GoogleCheckRead, GoogleCheckResult>().postJsonAsync(false, UrlPath.GOOGLE_CHECK_PATH,
                new GoogleCheckRead(UserPaymentSDKContext.instance.getSimpleStaticInfo().gameName,
                        UserPaymentSDKContext.instance.getSimpleStaticInfo().platform,
                        UserPaymentSDKContext.instance.getSimpleStaticInfo().pn,
                        UserPaymentSDKContext.instance.getSimpleStaticInfo().deviceid,
                        purchase.getOriginalJson(), purchase.getSignature()), new SDKCallback<GoogleCheckResult>() {
            @Override
            public void success(GoogleCheckResult googleCheckResult) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(LOG_TAG, "consume google item " + purchase.getOrderId() + " success");
                            // Runs UnconsumeItemHandler's onStart again once the item has been
                            // consumed.
                            UnconsumeItemHandler.getInstance().onStart();
                        } else {
                            Log.e(LOG_TAG, "consume google item " + purchase.getOrderId() + " fail " + billingResult.getResponseCode());
                        }
                    }
                };
                // Consumption happens only in this success branch, and a failed consume is only
                // logged.
                billingClient.consumeAsync(consumeParams, listener);
            }

            @Override
            public void fail(State state) {
                // Uploads the failure code and message as an event, so failed checks can be seen
                // outside the device log.
                Map<String, String> m = new HashMap<>();
                m.put("code", Integer.toString(state.getCode()));
                m.put("msg", state.getMsg());
                PeldaFenUploadService.log(EventName.CLIENT_PAYMENT_CHECK_FAIL, m);
                Log.e(LOG_TAG, "fail to consume google item " + state.getCode() + " " + state.getMsg());
            }
        }, new ResponseParser<GoogleCheckResult>() {
            @Override
            public GoogleCheckResult parse(JsonElement json) {
                return (new Gson()).fromJson(json, GoogleCheckResult.class);
            }
        });
    }

    /**
     * Sends the acknowledgement first, whatever follows, and only logs its result. It then checks
     * the profile id and, if the id is numeric, sends the purchase to the subscription check
     * endpoint; a successful check starts a fresh subscription query so UnconsumeItemHandler sees
     * the change.
     */
    private void ackSubscription(Purchase purchase) {
        Log.d(LOG_TAG, "ready to ackSubscription " + purchase.getPurchaseTime());
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(LOG_TAG, "ackSubscription: " + responseCode + " " + debugMessage);
            }
        };
        // The acknowledge request goes out before the profile-id check below, so a purchase
        // without a numeric profile id is still acknowledged but is never sent to the server.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        if (profileId != null) {
            try {
                Long.valueOf(profileId);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "find purchase with profileId " + profileId + " not long and skip");
                return;
            }
        } else {
            Log.e(LOG_TAG, "find subscription without profileId and skip");
            return;
        }
        Log.i(LOG_TAG, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());

        // Uses the same request body as the consumable check but the subscription path; the parsed
        // result is not inspected beyond success.
        new ServerCall<GoogleCheckRead, GoogleCheckResult>().postJsonAsync(false, UrlPath.GOOGLE_SUB_CHECK_PATH,
                new GoogleCheckRead(UserPaymentSDKContext.instance.getSimpleStaticInfo().gameName,
                        UserPaymentSDKContext.instance.getSimpleStaticInfo().platform,
                        UserPaymentSDKContext.instance.getSimpleStaticInfo().pn,
                        UserPaymentSDKContext.instance.getSimpleStaticInfo().deviceid,
                        purchase.getOriginalJson(), purchase.getSignature()), new SDKCallback<GoogleCheckResult>() {
            @Override
            public void success(GoogleCheckResult googleCheckResult) {
                Log.i(LOG_TAG, "succss to update subscription " + purchase.getOriginalJson() + " " + purchase.getSignature());
                querySubscriptionAndCall();
            }

            @Override
            public void fail(State state) {
                Map<String, String> m = new HashMap<>();
                m.put("code", Integer.toString(state.getCode()));
                m.put("msg", state.getMsg());
                PeldaFenUploadService.log(EventName.CLIENT_PAYMENT_CHECK_FAIL, m);
                Log.e(LOG_TAG, "fail to update subscription" + state.getCode() + " " + state.getMsg());
            }
        }, new ResponseParser<GoogleCheckResult>() {
            @Override
            public GoogleCheckResult parse(JsonElement json) {
                return (new Gson()).fromJson(json, GoogleCheckResult.class);
            }
        });

    }
}
