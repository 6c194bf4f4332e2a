/*
 * Holds only constants; ConsumeItemHandler posts to CONSUME_ITEM_PATH with the session token, and
 * PeldaFenUploadService posts to EVENT_PATH without one.
 */
package com.peldafen.simplenativeuserpayment;

/**
 * Paths of the game gateway, appended to UserPaymentSDK.host.
 */
public class UrlPath {
    /**
     * Each path starts with a slash, since ServerCall joins it to the host with no separator.
     */
    public static final String LOGIN_PATH = "/user/login";
    public static final String AUTH_PATH = "/user/auth";
    public static final String INFO_PATH = "/user/info";
    public static final String BIND_PATH = "/user/bind";
    public static final String UNBIND_PATH = "/user/unbind";
    public static final String SHOP_ITEMS_PATH = "/shop/items";
    public static final String PAYMENTPARAMS_PATH = "/payment/params";
    public static final String UNCONSUME_ITEMS_PATH = "/payment/unconsumed";
    public static final String CONSUME_ITEM_PATH = "/payment/consume";
    public static final String GOOGLE_CHECK_PATH = "/payment/google/check";
    public static final String GOOGLE_SUB_CHECK_PATH = "/payment/google/subcheck";
    public static final String GOOGLE_QUERY_SUB_PATH = "/payment/google/querysub";
    public static final String EVENT_PATH = "/log/event";
}
