// Stand-in for Google Play billing: a purchase as the store reports it. Its fields are those of
// its original JSON (orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken,
// obfuscatedAccountId, obfuscatedProfileId, acknowledged), which BillingStandIn writes and signs.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Purchase {
    final String type;
    final Map<String, Object> fields;
    private final String originalJson;
    private final String signature;

    Purchase(String type, Map<String, Object> fields, String originalJson, String signature) {
        this.type = type;
        this.fields = fields;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return (String) fields.get("orderId");
    }

    public List<String> getSkus() {
        return Collections.singletonList((String) fields.get("productId"));
    }

    public int getPurchaseState() {
        return (Integer) fields.get("purchaseState");
    }

    public boolean isAcknowledged() {
        return (Boolean) fields.get("acknowledged");
    }

    public String getPurchaseToken() {
        return (String) fields.get("purchaseToken");
    }

    public long getPurchaseTime() {
        return (Long) fields.get("purchaseTime");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers((String) fields.get("obfuscatedProfileId"));
    }

    public static class AccountIdentifiers {
        private final String profileId;

        AccountIdentifiers(String profileId) {
            this.profileId = profileId;
        }

        public String getObfuscatedProfileId() {
            return profileId;
        }
    }

    /**
     * Only PURCHASED, where the library also defines UNSPECIFIED_STATE and PENDING.
     */
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
