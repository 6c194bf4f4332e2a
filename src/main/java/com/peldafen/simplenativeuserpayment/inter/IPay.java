package com.peldafen.simplenativeuserpayment.inter;

import android.app.Activity;

import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItem;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.StartPaymentResult;

/**
 * A pay method: set up with the shop items, then starts the purchase of one item for an order the
 * gateway issued.
 */
public interface IPay {
    void init(Activity activity, ShopItemResult data);

    void startPayment(long orderId, ShopItem item, String methodItemId, SDKCallback<StartPaymentResult> sdkCallback);
}
