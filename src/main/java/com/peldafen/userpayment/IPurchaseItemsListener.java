package com.peldafen.userpayment;

/**
 * Receives what the SDK pushes on its own: paid items not yet consumed, and the subscriptions'
 * state.
 */
public interface IPurchaseItemsListener {
    void getPurchaseItems(PurchaseItems purchaseItems);

    void getSubscriptionItems(SubscriptionData subscriptionData);
}
