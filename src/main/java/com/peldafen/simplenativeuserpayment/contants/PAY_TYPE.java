/*
 * Pay methods; IPayFactory matches a method string against these names.
 */
package com.peldafen.simplenativeuserpayment.contants;

public enum PAY_TYPE {
    GOOGLE
}
