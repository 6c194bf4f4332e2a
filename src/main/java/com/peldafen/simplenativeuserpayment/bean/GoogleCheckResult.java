package com.peldafen.simplenativeuserpayment.bean;

/**
 * The gateway's answer to a Google purchase check: the game order it paid.
 */
public class GoogleCheckResult {
    long gameOrderId;
}
