// Stand-in for Google sign-in: what a sign-in asks for (scopes, and the server client id an id
// token is issued for).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new Scope[] {new Scope("games")}, null);

    private final Scope[] scopes;
    final String serverClientId;

    private GoogleSignInOptions(Scope[] scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public Scope[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(Arrays.asList(options.scopes));
            serverClientId = options.serverClientId;
        }

        /**
         * An empty id, or a second id that differs, is simply kept here; Play services rejects
         * both.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            scopes.add(new Scope("openid"));
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope("profile"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes.toArray(new Scope[0]), serverClientId);
        }
    }
}
