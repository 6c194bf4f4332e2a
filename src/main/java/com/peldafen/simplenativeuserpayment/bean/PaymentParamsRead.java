package com.peldafen.simplenativeuserpayment.bean;

import java.util.Map;

/**
 * Body of an order request: the shop item, the pay method, the game's own order id and extras.
 */
public class PaymentParamsRead {
    String itemId;
    String method;
    String cpOrderId;
    Map<String, Object> extra;

    public PaymentParamsRead(String itemId, String method, String cpOrderId, Map<String, Object> extra) {
        this.itemId = itemId;
        this.method = method;
        this.cpOrderId = cpOrderId;
        this.extra = extra;
    }
}
