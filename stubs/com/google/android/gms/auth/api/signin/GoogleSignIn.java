// Stand-in for Google sign-in: keeps, in memory for the process, the account last signed in
// through the sign-in screen (null at first) and the options of the sign-in last started. The
// sign-in screen (ACTION_SIGN_IN, started for a result) is answered by the run as that screen's
// activity result: an account in EXTRA_ID, EXTRA_ID_TOKEN, EXTRA_SERVER_AUTH_CODE and
// EXTRA_DISPLAY_NAME, or a failure in EXTRA_STATUS_CODE and EXTRA_STATUS_MESSAGE; no data, or
// neither, is a cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.action.SIGN_IN";
    /** On the sign-in screen's intent: the server client id the id token is asked for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";

    static GoogleSignInAccount lastSignedIn;
    static GoogleSignInOptions pendingOptions;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    /** True when the account was granted every scope. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }
}
