/*
 * Holds only string constants; each value is passed as eventName to PeldaFenUploadService.log and
 * so becomes the eventName field of the body posted to the gateway's event path.
 */
package com.peldafen.simplenativeuserpayment;

/**
 * Names of the events the payment module uploads through PeldaFenUploadService.
 */
public class EventName {
    public static final String CLIENT_LOGIN = "client_login";
    public static final String CLIENT_LOGIN_FAIL = "client_login_fail";
    public static final String CLIENT_START_PAYMENT = "client_start_payment";
    public static final String CLIENT_CONSUME_ITEM = "client_consume_item";
    public static final String CLIENT_PAYMENT_CHECK_FAIL = "client_payment_check_fail";
    public static final String CLIENT_PAYMENT_QUERYSUB_FAIL = "client_payment_querysub_fail";
}
