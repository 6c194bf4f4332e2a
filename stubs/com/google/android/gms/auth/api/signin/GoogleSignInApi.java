// Stand-in for Google sign-in: reads the sign-in screen's result data (extras named in
// GoogleSignIn). An account signed in is granted the scopes the sign-in asked for and becomes the
// last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashSet;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data != null && data.hasExtra(GoogleSignIn.EXTRA_STATUS_CODE)) {
            return new GoogleSignInResult(null, new Status(data.getIntExtra(GoogleSignIn.EXTRA_STATUS_CODE, 0),
                    data.getStringExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE)));
        }
        if (data == null || data.getStringExtra(GoogleSignIn.EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "sign-in canceled"));
        }
        GoogleSignInOptions options = GoogleSignIn.pendingOptions;
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(GoogleSignIn.EXTRA_ID),
                data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE),
                data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME),
                new HashSet<>(options == null ? Arrays.asList() : Arrays.asList(options.getScopeArray())));
        GoogleSignIn.lastSignedIn = account;
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS, null));
    }
}
