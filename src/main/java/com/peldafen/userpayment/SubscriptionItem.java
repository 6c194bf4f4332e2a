package com.peldafen.userpayment;

/**
 * The gateway's state of one owned subscription, keyed by its original transaction id.
 */
public class SubscriptionItem {
    String itemId;
    String originalTransactionId;
    long expireTime;
}
