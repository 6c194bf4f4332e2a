// Stand-in for Google sign-in: a signed-in account and the scopes it was granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Only four getters, where the library's account also gives the email, photo URL and granted
 * scopes, among others.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    private final String displayName;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode, String displayName, Set<Scope> grantedScopes) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}
