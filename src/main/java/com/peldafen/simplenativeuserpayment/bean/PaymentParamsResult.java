/*
 * Gateway answer to an order request: the id of the new game order.
 */
package com.peldafen.simplenativeuserpayment.bean;

public class PaymentParamsResult {
    long gameOrderId;

    public long getGameOrderId() {
        return gameOrderId;
    }
}
