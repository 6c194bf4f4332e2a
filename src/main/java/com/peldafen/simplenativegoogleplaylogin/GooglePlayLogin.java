/*
 * Signs in to Google Play Games and passes the account's identifiers to the SDK callback. init
 * builds games sign-in options that request an ID token for the client ID in resources, plus the
 * user ID and profile. getLoginParams first tries the last signed-in account if it already holds
 * the scopes. Failing that, it tries a silent sign-in, and only when that fails with
 * SIGN_IN_REQUIRED does it open PeldaFenGooglePlayLogin for interactive sign-in. Results reach the
 * caller through callSuccess or callFail, which use the stored callback and activity, so init must
 * run before getLoginParams.
 */
package com.peldafen.simplenativegoogleplaylogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.peldafen.SimpleConfig;
import com.peldafen.simplenativeuserpayment.UserPaymentSDK;
import com.peldafen.simplenativeuserpayment.bean.ClientLoginParams;
import com.peldafen.simplenativeuserpayment.contants.ERROR_CODE;
import com.peldafen.simplenativeuserpayment.inter.ILogin;
import com.peldafen.userpayment.LOGIN_TYPE;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.State;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton provider. PeldaFenGooglePlayLogin reads the sign-in options from it and reports back
 * through callSuccess and callFail on this instance.
 */
public class GooglePlayLogin implements ILogin {
    public static LOGIN_TYPE loginType = LOGIN_TYPE.GOOGLE_PLAY;
    public static String LOG_TAG = UserPaymentSDK.LOG_TAG + "GooglePlay";
    private static GooglePlayLogin instance = new GooglePlayLogin();
    public static GooglePlayLogin getInstance() {
        return instance;
    }
    /**
     * Null until init; PeldaFenGooglePlayLogin also reads it to build its own sign-in client.
     */
    private GoogleSignInOptions signInOptions;

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    /**
     * Overwritten on each getLoginParams call; callSuccess and callFail report to whichever
     * callback was stored last.
     */
    private SDKCallback<ClientLoginParams> callback = null;


    public SDKCallback<ClientLoginParams> getCallback() {
        return callback;
    }

    @Override
    public void init(Activity activity, SimpleConfig simpleConfig) {
        this.activity = activity;
        // The client ID comes from the google_play_client_id string resource and is used to
        // request the ID token.
        String clientId = activity.getResources().getString(R.string.google_play_client_id);
        Log.i(LOG_TAG, "CLIENT ID "+ clientId);
        // Starts from the default games sign-in and adds the ID token, the account ID and the
        // basic profile.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(clientId)
                .requestId()
                .requestProfile()
                .build();
    }

    private Activity activity;


    @Override
    public void getLoginParams(SDKCallback<ClientLoginParams> callback) {
        try {
            this.callback = callback;
            GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
            GoogleSignInAccount alreadyAccount = GoogleSignIn.getLastSignedInAccount(activity);
            // The last account is reused only when it already grants every scope in these options.
            if(GoogleSignIn.hasPermissions(alreadyAccount, signInOptions.getScopeArray())) {
                Log.i(LOG_TAG, "google play has already sign in");
                callSuccess(alreadyAccount);
            } else {
                Log.i(LOG_TAG, "google play ready to sign in");
                Task<GoogleSignInAccount> silentSignInResult = signInClient.silentSignIn();
                // The listener is tied to the activity, so the Tasks API drops it if that activity
                // stops first.
                silentSignInResult.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            Log.i(LOG_TAG, "get google sign in success");
                            GoogleSignInAccount acct = task.getResult();
                            callSuccess(acct);
                        } else {
                            // Silent sign-in failed; an interactive sign-in may be required.
                            Exception e = task.getException();
                            // Only SIGN_IN_REQUIRED opens the interactive screen; any other
                            // failure is reported to the callback with the exception message.
                            if(needActivitySignIn(e)) {
                                loginWithActivity();
                            } else {
                                Log.e(LOG_TAG, "get google sign in fail " + task.getException().getMessage());
                                callFail(ERROR_CODE.CLIENT_GET_LOGIN_PARAMS_FAIL.withMsg("google play login with error " + task.getException().getMessage()));
                            }
                        }
                    }
                });

            }

        } catch (Exception e) {
            // Exceptions while starting sign-in are only logged, and the callback receives nothing
            // in that case.
            Log.e(LOG_TAG, "open login catch unknow exception", e);
        }
    }

    /**
     * Returns true only for an ApiException whose status is SIGN_IN_REQUIRED; null or any other
     * exception gives false.
     */
    private boolean needActivitySignIn(Exception e) {
        if(e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            if(apiException.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                return true;
            }
        }
        return false;
    }

    private void loginWithActivity() {
        Log.i(LOG_TAG, "ready to call loginWithActivity");
        // Started without a request code; the launched activity reports back through getInstance()
        // rather than returning a result here.
        Intent intent = new Intent(activity, PeldaFenGooglePlayLogin.class);
        activity.startActivity(intent);
    }


    /**
     * Sends the account under the keys id, idToken, authCode and nickName, with each value copied
     * as the account returns it.
     */
    public void callSuccess(GoogleSignInAccount acct) {
        Map<String, String> p = new HashMap<>();
        p.put("id", acct.getId());
        p.put("idToken", acct.getIdToken());
        p.put("authCode", acct.getServerAuthCode());
        p.put("nickName", acct.getDisplayName());
        ClientLoginParams params = new ClientLoginParams(loginType, p);
        // Anchors Games pop-ups to the host activity's window before success is reported.
        Games.getGamesClient(activity, acct).setViewForPopups(activity.getWindow().getDecorView());
        callback.success(params);
    }

    public void callFail(State fail) {
        // Logs the code and message, then passes the same State to the callback.
        Log.e(LOG_TAG, "google play return fail "+ fail.getCode()+" "+ fail.getMsg());
        callback.fail(fail);
    }
}
