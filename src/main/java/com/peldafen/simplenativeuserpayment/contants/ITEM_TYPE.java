/*
 * Kinds of shop item: consumed per purchase, or a subscription.
 */
package com.peldafen.simplenativeuserpayment.contants;

public enum ITEM_TYPE {
    consume, subscription
}
