package com.peldafen.simplenativeuserpayment.inter;

import com.peldafen.simplenativeuserpayment.impl.GooglePay;

public class IPayFactory {

    /**
     * Returns the pay method named by a PAY_TYPE name, or null for an unknown one.
     */
    public static IPay getPay(String method) {
        if (GooglePay.payType.name().equals(method)) {
            return GooglePay.instance;
        }
        return null;
    }
}
