package com.peldafen.userpayment;

/**
 * The game order id the gateway issued for a payment whose purchase screen has opened.
 */
public class StartPaymentResult {
    long gameOrderId;

    public StartPaymentResult(long gameOrderId) {
        this.gameOrderId = gameOrderId;
    }
}
