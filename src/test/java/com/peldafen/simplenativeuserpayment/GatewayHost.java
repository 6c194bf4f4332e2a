package com.peldafen.simplenativeuserpayment;

/**
 * Points the SDK's gateway setting at a gateway of the run's choosing.
 */
public class GatewayHost {
    public static void point(String url) {
        UserPaymentSDK.host = url;
    }
}
