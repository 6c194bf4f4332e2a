package com.peldafen.simplenativeuserpayment.inter;

import com.google.gson.JsonElement;

/**
 * Turns the data of a gateway answer into the call's result.
 */
public interface ResponseParser<T> {
    T parse(JsonElement element);
}
