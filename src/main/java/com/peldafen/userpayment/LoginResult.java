/*
 * A login answer with getters only: account id, session token, login type name and the isNew flag.
 */
package com.peldafen.userpayment;

public class LoginResult {
    long gameAccountId;
    String sessionToken;
    String loginType;
    boolean isNew;

    public long getGameAccountId() {
        return gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isNew() {
        return isNew;
    }
}
