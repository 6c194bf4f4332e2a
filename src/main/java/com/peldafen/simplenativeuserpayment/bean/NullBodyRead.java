package com.peldafen.simplenativeuserpayment.bean;

/**
 * An empty body, for calls whose only input is the session token.
 */
public class NullBodyRead {
}
