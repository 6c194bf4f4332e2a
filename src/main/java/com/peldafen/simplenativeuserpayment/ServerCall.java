/*
 * Runs each gateway request on a background thread and delivers its outcome on the main thread.
 * postJsonAsync serialises the request body with Gson and queues a task. The task calls post for
 * the raw answer and reads its code field, then either feeds data to the caller's ResponseParser
 * or builds a State from an ERROR_CODE. A Runnable posted to the main Looper then calls success or
 * fail on the SDKCallback. The executor, the main-thread Handler and the Gson are static, so every
 * ServerCall shares them and all requests go out one after another in the order queued.
 */
package com.peldafen.simplenativeuserpayment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldafen.simplenativeuserpayment.contants.ERROR_CODE;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.State;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs a JSON body to UserPaymentSDK.host plus a path, off the main thread. The gateway answers
 * {"code":0,"msg":"...","data":{...}}; data goes through the parser and the result, or a State,
 * comes back on the main thread. R is the request body, which Gson writes, and T the result that
 * the parser makes.
 */
public class ServerCall<R, T> {
    static String LOG_TAG = UserPaymentSDK.LOG_TAG + "ServerCall";
    /**
     * There is one worker thread, so a slow request holds back every later one, from any module,
     * until it ends or its timeouts run out.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    /**
     * With needToken, the current session token goes along in the "token" header.
     */
    public void postJsonAsync(boolean needToken, String path, R read, SDKCallback<T> callback, ResponseParser<T> parser) {
        // The token is read here, on the caller's thread when the call is made, not when the
        // queued task runs.
        postJsonAsync(needToken, path, read, callback, parser,
                needToken ? UserPaymentSDKContext.instance.getSessionToken() : null);
    }

    /**
     * Sends the given token, when not null, in the "token" header.
     */
    public void postJsonAsync(boolean needToken, String path, R read, SDKCallback<T> callback, ResponseParser<T> parser, String token) {
        final String url = UserPaymentSDK.host + path;
        // The body is serialised before queuing, so changes made to read after this call do not
        // reach the request.
        final String body = gson.toJson(read);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                State fail;
                T result = null;
                try {
                    // Anything that throws in this block becomes CLIENT_CONNECTION_ERROR: an HTTP
                    // error status from getInputStream, an answer that is not a JSON object, a
                    // missing code or msg field, or an exception from the parser.
                    JsonObject answer = JsonParser.parseString(post(url, body, token)).getAsJsonObject();
                    int code = answer.get("code").getAsInt();
                    if (code == 0) {
                        result = parser.parse(answer.get("data"));
                        fail = null;
                    } else {
                        // For an answer {"code":3,"msg":"expired"}, the State carries the message
                        // "3 expired".
                        fail = ERROR_CODE.CLIENT_CODE_NOT_SUCCESS.withMsg(code + " " + answer.get("msg").getAsString());
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "post " + url + " fail", e);
                    fail = ERROR_CODE.CLIENT_CONNECTION_ERROR.withMsg(String.valueOf(e.getMessage()));
                }
                // These are final copies, since the anonymous Runnable can only capture
                // effectively final locals.
                final State state = fail;
                final T res = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == null) {
                            callback.success(res);
                        } else {
                            callback.fail(state);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, String body, String token) throws Exception {
        // Login and bind bodies hold the credentials, so only the url is logged.
        Log.i(LOG_TAG, "post " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                String answer = bytes.toString(StandardCharsets.UTF_8.name());
                Log.i(LOG_TAG, "answer " + url + " " + answer);
                return answer;
            }
        } finally {
            connection.disconnect();
        }
    }
}
