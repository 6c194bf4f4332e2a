/*
 * Keeps a set of game order ids, in insertion order and without duplicates, that the gateway has
 * not yet confirmed as consumed. consumeItem adds an id, writes the whole set to SharedPreferences
 * and posts the id with the session token. A success answer removes the id and rewrites the set; a
 * failure leaves it for the next start. init must run before getInstance returns anything but
 * null.
 */
package com.peldafen.simplenativeuserpayment.services;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonElement;
import com.peldafen.base.Utils;
import com.peldafen.simplenativeuserpayment.ServerCall;
import com.peldafen.simplenativeuserpayment.UrlPath;
import com.peldafen.simplenativeuserpayment.UserPaymentSDK;
import com.peldafen.simplenativeuserpayment.bean.ConsumeItemRead;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.State;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells the gateway that the game consumed an order. Orders not yet acknowledged by the gateway
 * are kept on disk and sent again on start.
 */
public class ConsumeItemHandler {
    static String LOG_TAG = UserPaymentSDK.LOG_TAG + "Consume";
    static String fileName = "PeldaFenUserPayment";
    static String key = "pendingConsume";
    private static ConsumeItemHandler instance;
    private final Activity activity;
    /**
     * Saved as ids joined by commas, so {12, 34} becomes "12,34"; an empty set saves an empty
     * string, which the constructor skips.
     */
    private final Set<Long> pending = new LinkedHashSet<>();

    private ConsumeItemHandler(Activity activity) {
        this.activity = activity;
        String saved = Utils.readDiskData(activity, fileName, key);
        if (saved != null && !saved.isEmpty()) {
            for (String id : saved.split(",")) {
                pending.add(Long.parseLong(id));
            }
        }
    }

    public static void init(Activity activity) {
        instance = new ConsumeItemHandler(activity);
    }

    public static ConsumeItemHandler getInstance() {
        return instance;
    }

    public void consumeItem(long gameOrderId) {
        pending.add(gameOrderId);
        // Saved before sending, so the id stays on disk if the app ends before the answer arrives.
        save();
        send(gameOrderId);
    }

    public void start() {
        // Each id gets its own request; if an id is sent twice, by this and by consumeItem, the
        // first success removes it and the second removal does nothing.
        for (Long gameOrderId : pending) {
            send(gameOrderId);
        }
    }

    private void send(final long gameOrderId) {
        new ServerCall<ConsumeItemRead, Object>().postJsonAsync(true, UrlPath.CONSUME_ITEM_PATH,
                new ConsumeItemRead(gameOrderId),
                new SDKCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        Log.i(LOG_TAG, "consume " + gameOrderId + " success");
                        pending.remove(gameOrderId);
                        save();
                    }

                    @Override
                    public void fail(State state) {
                        Log.e(LOG_TAG, "consume " + gameOrderId + " fail and keep it " + state.toString());
                    }
                },
                new ResponseParser<Object>() {
                    @Override
                    public Object parse(JsonElement element) {
                        return element;
                    }
                });
    }

    private void save() {
        StringBuilder ids = new StringBuilder();
        for (Long id : pending) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        Utils.saveDiskData(activity, fileName, key, ids.toString());
    }
}
