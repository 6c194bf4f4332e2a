/*
 * Reports whether an SDK call succeeded, with a message.
 */
package com.peldafen.simplenativeandroidsdk;

public interface SimpleCallback {
    void callback(boolean isSuccess, String msg);
}
