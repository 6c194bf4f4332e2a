package com.peldafen.userpayment;

/**
 * The gateway's answer to a saved session token: the account it belongs to.
 */
public class CheckLoginResult {
    String gameId;
    long gameAccountId;

    public String getGameId() {
        return gameId;
    }

    public long getGameAccountId() {
        return gameAccountId;
    }
}
