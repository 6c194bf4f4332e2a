// Stand-in for Facebook login: an access token, and the current one, kept in memory for the
// process. A login through LoginManager makes its token current; a run may also set one.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires;

    /** A null expiry never expires. */
    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return expires != null && System.currentTimeMillis() >= expires.getTime();
    }
}
