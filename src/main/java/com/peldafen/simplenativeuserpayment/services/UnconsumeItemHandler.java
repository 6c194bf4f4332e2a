/*
 * Polls through a Handler on the main looper. onStart clears any queued fetch and posts one at
 * once. Each answer, success or failure, queues the next fetch FETCH_INTERVAL_MS later. fetch
 * returns without a request and without rescheduling while no account is logged in, which ends the
 * chain until onStart runs again. The listener is static, so it outlives init, which swaps in a
 * new instance.
 */
package com.peldafen.simplenativeuserpayment.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.peldafen.simplenativeuserpayment.ServerCall;
import com.peldafen.simplenativeuserpayment.UrlPath;
import com.peldafen.simplenativeuserpayment.UserPaymentSDK;
import com.peldafen.simplenativeuserpayment.UserPaymentSDKContext;
import com.peldafen.simplenativeuserpayment.bean.NullBodyRead;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.userpayment.IPurchaseItemsListener;
import com.peldafen.userpayment.PurchaseItems;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.State;
import com.peldafen.userpayment.SubscriptionData;

/**
 * While an account is logged in, fetches its paid orders that the game has not consumed yet, at
 * start and then every FETCH_INTERVAL_MS, and pushes them to the listener. Stops on logout.
 */
public class UnconsumeItemHandler {
    static String LOG_TAG = UserPaymentSDK.LOG_TAG + "Unconsume";
    /**
     * 60 * 1000 = 60000 ms. The delay counts from each answer's arrival, so a slow request
     * stretches the gap between fetches.
     */
    static final long FETCH_INTERVAL_MS = 60 * 1000;
    /**
     * Null until init runs, and getInstance returns it as it is.
     */
    private static UnconsumeItemHandler instance;
    private static IPurchaseItemsListener listener;
    /**
     * Bound to the main looper, so every fetch starts on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            fetch();
        }
    };

    public static void init() {
        if (instance != null) {
            // Cancels the old instance's queued fetch before replacing it. The new instance does
            // not poll until its onStart.
            instance.onStop();
        }
        instance = new UnconsumeItemHandler();
    }

    public static UnconsumeItemHandler getInstance() {
        return instance;
    }

    public static void setIPurchaseItemsListener(IPurchaseItemsListener purchaseItemsListener) {
        listener = purchaseItemsListener;
    }

    public void onStart() {
        // Removing first keeps a repeated onStart from leaving a second queued fetch. The post
        // then fetches at once rather than after the interval.
        handler.removeCallbacks(fetchTask);
        handler.post(fetchTask);
    }

    public void onStop() {
        // Removes only queued fetches. A request already in flight still schedules the next one
        // from its callback: fail always does, and success does only while an account is logged
        // in.
        handler.removeCallbacks(fetchTask);
    }

    /**
     * Hands the subscriptions' state on to the listener.
     */
    public void callSubscriptions(SubscriptionData subscriptionData) {
        // With no listener set, the subscription data is dropped, not kept for later.
        if (listener != null) {
            listener.getSubscriptionItems(subscriptionData);
        }
    }

    private void fetch() {
        // An id of 0 or less means no account. Returning here without postDelayed ends the polling
        // chain.
        if (UserPaymentSDKContext.instance.getGameAccountId() <= 0) {
            return;
        }
        new ServerCall<NullBodyRead, PurchaseItems>().postJsonAsync(true, UrlPath.UNCONSUME_ITEMS_PATH,
                new NullBodyRead(),
                new SDKCallback<PurchaseItems>() {
                    @Override
                    public void success(PurchaseItems purchaseItems) {
                        // An answer that arrives after logout is dropped.
                        if (UserPaymentSDKContext.instance.getGameAccountId() <= 0) {
                            // Returning before postDelayed also stops the polling.
                            return;
                        }
                        Log.i(LOG_TAG, "find unconsumed items " + purchaseItems.getItems().size());
                        // Empty lists are not passed on, so the listener hears only of orders to
                        // deliver.
                        if (!purchaseItems.getItems().isEmpty() && listener != null) {
                            listener.getPurchaseItems(purchaseItems);
                        }
                        handler.postDelayed(fetchTask, FETCH_INTERVAL_MS);
                    }

                    @Override
                    public void fail(State state) {
                        Log.e(LOG_TAG, "fetch unconsumed items fail " + state.toString());
                        // Failures retry after the same interval with no backoff. The account is
                        // checked again only when the next fetch starts.
                        handler.postDelayed(fetchTask, FETCH_INTERVAL_MS);
                    }
                },
                new ResponseParser<PurchaseItems>() {
                    @Override
                    public PurchaseItems parse(JsonElement element) {
                        // Gson fills items and, in each item, gameOrderId, itemId and cpOrderId by
                        // field name.
                        return new Gson().fromJson(element, PurchaseItems.class);
                    }
                });
    }
}
