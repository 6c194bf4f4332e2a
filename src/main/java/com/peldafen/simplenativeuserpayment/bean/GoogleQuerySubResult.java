/*
 * Carries the subscription items returned by the server's subscription query; Gson fills the list
 * from the response JSON.
 */
package com.peldafen.simplenativeuserpayment.bean;

import com.peldafen.userpayment.SubscriptionItem;

import java.util.List;

public class GoogleQuerySubResult {
    List<SubscriptionItem> subscriptionItems;

    public GoogleQuerySubResult(List<SubscriptionItem> subscriptionItems) {
        this.subscriptionItems = subscriptionItems;
    }

    public List<SubscriptionItem> getSubscriptionItems() {
        return subscriptionItems;
    }
}
