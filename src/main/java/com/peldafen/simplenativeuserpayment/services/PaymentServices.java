/*
 * Walks the PAY_TYPE constants in declaration order and, for each, initialises the pay object that
 * IPayFactory.getPay returns for the constant's name. Every pay object gets the same activity and
 * shop items.
 */
package com.peldafen.simplenativeuserpayment.services;

import android.app.Activity;

import com.peldafen.simplenativeuserpayment.contants.PAY_TYPE;
import com.peldafen.simplenativeuserpayment.inter.IPayFactory;
import com.peldafen.userpayment.ShopItemResult;

public class PaymentServices {

    /**
     * Sets up every pay method with the loaded shop items.
     */
    public static void initAllPay(Activity activity, ShopItemResult shopItemResult) {
        for (PAY_TYPE payType : PAY_TYPE.values()) {
            IPayFactory.getPay(payType.name()).init(activity, shopItemResult);
        }
    }
}
