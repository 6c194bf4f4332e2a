/*
 * Wraps a list of SubscriptionItem states. The constructor stores the given list itself.
 */
package com.peldafen.userpayment;

import java.util.List;

public class SubscriptionData {
    List<SubscriptionItem> subscriptionItems;

    public SubscriptionData(List<SubscriptionItem> subscriptionItems) {
        this.subscriptionItems = subscriptionItems;
    }
}
