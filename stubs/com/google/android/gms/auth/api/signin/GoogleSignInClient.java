// Stand-in for Google sign-in: silent sign-in with the last signed-in account, the sign-in
// screen's intent, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedIn != null) {
            return new Task<>(GoogleSignIn.lastSignedIn, null);
        }
        return new Task<>(null, new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no account signed in")));
    }

    /** The sign-in screen; the account it gives is granted these options' scopes. */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    /** Forgets the last signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return new Task<>(null, null);
    }
}
