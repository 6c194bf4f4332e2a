package com.peldafen.userpayment;

/**
 * Answer of an asynchronous SDK call: exactly one of success or fail is called, on the main thread.
 */
public interface SDKCallback<T> {
    void success(T result);

    void fail(State state);
}
