/*
 * Request body naming the login type to remove from the account.
 */
package com.peldafen.simplenativeuserpayment.bean;

public class UNBindRead {
    String loginType;

    public UNBindRead(String loginType) {
        this.loginType = loginType;
    }
}
