// Stand-in for Google Play billing: a client of the Play account that BillingStandIn keeps. It
// connects, describes any product asked for, opens purchase flows (BillingStandIn remembers the
// last one), and queries, consumes and acknowledges the owned purchases. Answers come on the main
// looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    final String packageName;
    final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingStandIn.post(() -> {
            ready = true;
            // Always connects with OK on the main looper; onBillingServiceDisconnected is never
            // called here, unlike a real client, which can lose its Play service connection.
            stateListener.onBillingSetupFinished(result(true));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        BillingStandIn.post(() -> {
            List<Purchase> purchases = new ArrayList<>();
            for (Purchase purchase : BillingStandIn.owned.values()) {
                if (purchase.type.equals(skuType)) {
                    purchases.add(purchase);
                }
            }
            responseListener.onQueryPurchasesResponse(result(true), purchases);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        BillingStandIn.post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            // Every SKU asked for gets details here, while Play returns only products set up for
            // the app; only the type is checked.
            if (!SkuType.INAPP.equals(params.type) && !SkuType.SUBS.equals(params.type)) {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR,
                        "unknown sku type '" + params.type + "'"), details);
                return;
            }
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, params.type));
            }
            responseListener.onSkuDetailsResponse(result(true), details);
        });
    }

    /**
     * No purchase screen opens: the flow goes straight to BillingStandIn and OK is returned at
     * once, whereas Play shows its own purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingStandIn.openFlow(this, params);
        return result(true);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingStandIn.post(() -> {
            Purchase purchase = BillingStandIn.owned.get(params.purchaseToken);
            boolean consumed = purchase != null && purchase.type.equals(SkuType.INAPP);
            if (consumed) {
                BillingStandIn.owned.remove(params.purchaseToken);
            }
            responseListener.onConsumeResponse(result(consumed), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingStandIn.post(() -> {
            Purchase purchase = BillingStandIn.owned.get(params.purchaseToken);
            if (purchase != null) {
                Map<String, Object> fields = new LinkedHashMap<>(purchase.fields);
                fields.put("acknowledged", true);
                BillingStandIn.issue(purchase.type, fields);
            }
            responseListener.onAcknowledgePurchaseResponse(result(purchase != null));
        });
    }

    private static BillingResult result(boolean ok) {
        return ok ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("a listener and pending purchases are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
