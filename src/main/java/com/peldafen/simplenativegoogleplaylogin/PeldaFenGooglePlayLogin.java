/*
 * Hosts the interactive Google sign-in that GooglePlayLogin opens when silent sign-in needs the
 * user. onStart launches the sign-in intent, built from GooglePlayLogin's options, once for each
 * instance. onActivityResult turns the returned intent into a callSuccess or callFail on
 * GooglePlayLogin and then finishes this activity.
 */
package com.peldafen.simplenativegoogleplaylogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.peldafen.simplenativeuserpayment.contants.ERROR_CODE;

public class PeldaFenGooglePlayLogin  extends Activity {
    /**
     * Request code sent with the sign-in intent; onActivityResult does not compare against it.
     */
    public static int RC_SIGN_IN = 783274682;
    /**
     * Plain field, not saved in the bundle, so a recreated instance starts the sign-in again.
     */
    private boolean signInStarted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_s_d_k_google_play_login);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sign-in screen is shown once; this activity starts again when it returns.
        if (signInStarted) {
            return;
        }
        signInStarted = true;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GooglePlayLogin.getInstance().getSignInOptions());
        Intent signInIntent = signInClient.getSignInIntent();
        // The sign-in screen's answer arrives in onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(GooglePlayLogin.LOG_TAG, "into result "+ requestCode);
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Every returned result is treated as the sign-in result; no data gives no result.
        if(result != null && result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            GooglePlayLogin.getInstance().callSuccess(acct);
            finish();
        } else {
            // Without a result the code falls back to CANCELED and the message is null, so the
            // failure text reads "google play login fail " followed by that code and "null".
            int code = result == null ? CommonStatusCodes.CANCELED : result.getStatus().getStatusCode();
            String msg = result == null ? null : result.getStatus().getStatusMessage();
            GooglePlayLogin.getInstance().callFail(ERROR_CODE.CLIENT_GET_LOGIN_PARAMS_FAIL.withMsg("google play login fail "+ code+ " "+ msg));
            // The activity closes after reporting in both branches, so each sign-in screen yields
            // a single report.
            finish();

        }

    }
}
