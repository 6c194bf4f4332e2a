/*
 * Shows the Facebook login and hands its outcome to the callback held by FacebookLogin. On its
 * first start, onStart either reuses a current, unexpired access token or registers a callback
 * manager and opens the read-permission login. onActivityResult passes the returned result to that
 * manager, which invokes one of the three FacebookCallback methods. Every outcome goes through
 * callByEnd, which reports to FacebookLogin's callback and then finishes this activity.
 */
package com.peldafen.simplenativefacebooklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.peldafen.simplenativeuserpayment.bean.ClientLoginParams;
import com.peldafen.simplenativeuserpayment.contants.ERROR_CODE;
import com.peldafen.userpayment.State;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PeldaFenFacebookLoginActivity  extends Activity {
    /**
     * Stays null until onStart opens the login, and onStart also uses it as the flag that the
     * login has already started.
     */
    private CallbackManager callbackManager;
    private Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_s_d_k_facebook_login);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The login screen is already up: this activity starts again when it returns, before
        // onActivityResult hands on its result.
        if (callbackManager != null) {
            return;
        }

        // A token counts only if it exists and has not expired; an expired token leads to a full
        // interactive login.
        boolean loggedIn = AccessToken.getCurrentAccessToken() != null && ! AccessToken.getCurrentAccessToken().isExpired();

        if(!loggedIn) {
            Log.i(FacebookLogin.LOG_TAG, "facebook has not login and ready to login");
            callbackManager = CallbackManager.Factory.create();
            // Callback registration
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.i(FacebookLogin.LOG_TAG, "login facebook success");
                    // Only the token string is passed on, wrapped by newClientLoginParams.
                    callByEnd(newClientLoginParams(loginResult.getAccessToken().getToken()));

                }

                @Override
                public void onCancel() {
                    Log.i(FacebookLogin.LOG_TAG, "login facebook fail onCancel");
                    // Cancel and error both report CLIENT_GET_LOGIN_PARAMS_FAIL and differ only in
                    // the message text.
                    callByEnd(ERROR_CODE.CLIENT_GET_LOGIN_PARAMS_FAIL.withMsg("facebook login with user cancel"));
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.i(FacebookLogin.LOG_TAG, "login facebook fail onError", exception);
                    callByEnd(ERROR_CODE.CLIENT_GET_LOGIN_PARAMS_FAIL.withMsg("facebook login with exception " +exception.getMessage()));
                }
            });
            // Asks only for the public_profile read permission; the result comes back through
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else {
            Log.i(FacebookLogin.LOG_TAG, "facebook has login and continue");

            // A valid existing token is reported without showing the login screen, and the
            // activity closes at once.
            callByEnd(newClientLoginParams(AccessToken.getCurrentAccessToken().getToken()));
        }


    }
    /**
     * Builds the SDK payload: login type FACEBOOK and a single-entry map with the key
     * "accessToken".
     */
    private ClientLoginParams newClientLoginParams(String accessToken) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("accessToken", accessToken);
        return new ClientLoginParams(FacebookLogin.loginType, p);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(FacebookLogin.LOG_TAG, "get facebook return");
        // The manager routes the result to the FacebookCallback registered in onStart, which then
        // calls callByEnd.
        if(callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return ;
        }
    }


    /**
     * The two overloads split success from failure; each reports once to FacebookLogin's current
     * callback and then closes this activity.
     */
    private void callByEnd(ClientLoginParams params) {
        FacebookLogin.getInstance().getCallback().success(params);
        finish();
    }
    private void callByEnd(State fail) {
        FacebookLogin.getInstance().getCallback().fail(fail);
        finish();
    }
}
