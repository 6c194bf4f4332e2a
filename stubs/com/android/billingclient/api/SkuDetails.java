// Stand-in for Google Play billing: a product as the store describes it (id and type).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }
}
