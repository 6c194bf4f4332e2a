/*
 * Holds an auto-login answer: game id, account id, login type name and the isNew flag. The
 * constructor fills them, and no getters are declared.
 */
package com.peldafen.userpayment;

public class AutoLoginResult {
    String gameId;
    long gameAccountId;
    String loginType;
    boolean isNew;

    public AutoLoginResult(String gameId, long gameAccountId, String loginType, boolean isNew) {
        this.gameId = gameId;
        this.gameAccountId = gameAccountId;
        this.loginType = loginType;
        this.isNew = isNew;
    }
}
