/*
 * Implements the user-and-payment interface on top of the shared UserPaymentSDKContext singleton.
 * init wires up the context and the item handlers, and most later calls check hasInited first.
 * Login state is the account id held in the context, and each successful login or token check
 * writes it there before the caller's callback runs, so follow-up calls see the new account.
 * Server calls go through ServerCall with a request bean, the caller's or a wrapping SDKCallback,
 * and a Gson parser for the reply. Payment reads the cached shop items, asks the server for an
 * order, then hands off to the pay implementation for the item's method.
 */
package com.peldafen.simplenativeuserpayment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.peldafen.SimpleConfig;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.simplenativeuserpayment.bean.BindRead;
import com.peldafen.simplenativeuserpayment.bean.ClientLoginParams;
import com.peldafen.simplenativeuserpayment.bean.LoginRead;
import com.peldafen.simplenativeuserpayment.bean.NullBodyRead;
import com.peldafen.simplenativeuserpayment.bean.PaymentParamsRead;
import com.peldafen.simplenativeuserpayment.bean.PaymentParamsResult;
import com.peldafen.simplenativeuserpayment.bean.UNBindRead;
import com.peldafen.simplenativeuserpayment.bean.UserAuthRead;
import com.peldafen.simplenativeuserpayment.contants.ERROR_CODE;
import com.peldafen.simplenativeuserpayment.impl.GooglePay;
import com.peldafen.simplenativeuserpayment.inter.ILogin;
import com.peldafen.simplenativeuserpayment.inter.ILoginFactory;
import com.peldafen.simplenativeuserpayment.inter.IPayFactory;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.simplenativeuserpayment.services.ConsumeItemHandler;
import com.peldafen.simplenativeuserpayment.services.ShopItemHandler;
import com.peldafen.simplenativeuserpayment.services.UnconsumeItemHandler;
import com.peldafen.userpayment.AutoLoginResult;
import com.peldafen.userpayment.CheckLoginResult;
import com.peldafen.userpayment.IPurchaseItemsListener;
import com.peldafen.userpayment.LOGIN_TYPE;
import com.peldafen.userpayment.LoginResult;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItem;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.StartPaymentResult;
import com.peldafen.userpayment.State;
import com.peldafen.userpayment.SubscriptionData;
import com.peldafen.userpayment.UserInfoResult;
import com.peldafen.userpayment.UserPaymentInterface;

import java.util.HashMap;
import java.util.Map;

public class  UserPaymentSDK implements  UserPaymentInterface {

    static String host = "https://game-gateway.example";


    /**
     * Shared Gson used by every response parser in this class to map the reply JSON onto result
     * beans.
     */
    static Gson gson = new Gson();
    public static String LOG_TAG = "SimpleUP";
    private Activity activity;
    private SimpleConfig simpleConfig;
    /**
     * Set only at the end of init; until then the guarded entry points fail with
     * CLIENT_SDK_NOT_INIT or return a default value.
     */
    private boolean hasInited = false;

    @Override
    public void init(Activity activity, SimpleStaticInfo simpleStaticInfo, SimpleConfig simpleConfig) {
        Log.i(LOG_TAG, "ready to init the UserPaymentSDK");
        this.activity = activity;
        this.simpleConfig = simpleConfig;
        // The context is set up before the handlers start, and hasInited is set only after all of
        // them, so guarded calls on this thread never see a half-initialised SDK.
        UserPaymentSDKContext.instance.init(this.activity, simpleStaticInfo);
        UnconsumeItemHandler.init();
        ConsumeItemHandler.init(this.activity);
        ShopItemHandler.getInstance().onStart();
        hasInited = true;
    }

    @Override
    public boolean isLogin() {
        // Logged in means a positive account id. Before init getGameAccountId returns -1, and
        // after logout the context resets it to -1, so both cases read as logged out.
        return getGameAccountId() > 0;
    }

    @Override
    public long getGameAccountId() {
        return hasInited ? UserPaymentSDKContext.instance.getGameAccountId() : -1;
    }

    @Override
    public void logout() {
        // Clears the in-memory account and the token saved on disk, so a later checkLoginAsync
        // finds no token and fails with CLIENT_HAS_NOT_LOGIN. Before init it does nothing.
        if (hasInited) {
            UserPaymentSDKContext.instance.clear();
            UnconsumeItemHandler.getInstance().onStop();
        }
    }
    /**
     * Tries the saved token first, then Google Play if needGooglePlay is set, then the device
     * login, moving on only on failure. Each failure's state text is carried forward: if all three
     * fail with states A, B and C, the caller gets CLIENT_AUTO_LOGIN_FAIL with the messages "A B"
     * and then "C". Already being logged in is reported as a failure, not a success.
     */
    @Override
    public void autoLoginAsync(final boolean needGooglePlay, final SDKCallback<AutoLoginResult> callback) {
        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        if (isLogin()) {
            callback.fail(ERROR_CODE.CLIENT_HAS_LOGIN);
            return;
        }
        checkLoginAsync(new SDKCallback<CheckLoginResult>() {
            @Override
            public void success(CheckLoginResult result) {
                Log.i(LOG_TAG, "autologin success in checklogin");
                // A token check takes the game id from the server reply and reports the account as
                // not new. The login paths instead use the configured game name and the server's
                // isNew flag.
                callback.success(new AutoLoginResult(result.getGameId(),result.getGameAccountId(),"checkLogin", false));
            }

            @Override
            public void fail(State state) {
                Log.i(LOG_TAG, "autologin check login fail with " + state.toString());
                if (needGooglePlay) {
                    callGameCenterLoginInAuto(state.toString(), callback);
                } else {
                    Log.i(LOG_TAG, "autologin try to login with device without GooglePlay");
                    callDeviceLoginInAuto(state.toString(), callback);
                }
            }
        });
    }

    private void callGameCenterLoginInAuto(final String preErrorMsg, final SDKCallback<AutoLoginResult> callback) {
        Log.i(LOG_TAG, "autologin try to login with googleplay");
        loginWithTypeAsync(LOGIN_TYPE.GOOGLE_PLAY, new SDKCallback<LoginResult>() {
            @Override
            public void success(LoginResult result) {
                Log.i(LOG_TAG, "autologin GooglePlay Login success and try to bind with device");
                // The caller is told of success before the device bind starts. loginWithTypeAsync
                // has already stored the account and token by this point, so the bind runs for
                // this account, and its outcome is only logged.
                callback.success(new AutoLoginResult(simpleConfig.gameName, result.getGameAccountId(), result.getLoginType(), result.isNew()));
                //success will do async bind with device, no callback back to you
                bindWithTypeAsync(LOGIN_TYPE.DEVICE, new SDKCallback<UserInfoResult>() {
                    @Override
                    public void success(UserInfoResult result) {
                        Log.i(LOG_TAG, "autologin bind with device success");
                    }

                    @Override
                    public void fail(State state) {
                        Log.i(LOG_TAG, "autologin bind with device fail " + state.toString());
                    }
                });
            }

            @Override
            public void fail(State state) {
                Log.i(LOG_TAG, "autologin login with GooglePlay fail and try device Login" + state.toString());
                // A Google Play failure falls back to device login, appending this state to the
                // earlier check-login message.
                callDeviceLoginInAuto(preErrorMsg + " " + state.toString(), callback);
            }
        });
    }

    private void callDeviceLoginInAuto(final String preErrorMsg, final SDKCallback<AutoLoginResult> callback) {
        loginWithTypeAsync(LOGIN_TYPE.DEVICE, new SDKCallback<LoginResult>() {
            @Override
            public void success(LoginResult result) {
                callback.success(new AutoLoginResult(simpleConfig.gameName, result.getGameAccountId(), result.getLoginType(), result.isNew()));
            }

            @Override
            public void fail(State state) {
                callback.fail(ERROR_CODE.CLIENT_AUTO_LOGIN_FAIL.withMsg(preErrorMsg).withMsg(state.toString()));
            }
        });
    }

    /**
     * Validates the token saved on disk by an earlier login rather than the in-memory one. The
     * token is sent to the auth path and, on success, becomes the session again. It is stored with
     * saveToDisk false because it already came from disk. With no saved token the call fails with
     * CLIENT_HAS_NOT_LOGIN without making any request.
     */
    @Override
    public void checkLoginAsync(SDKCallback<CheckLoginResult> callback) {
        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        final String tokenForCheck = UserPaymentSDKContext.instance.getTokenFromDisk(activity);
        if (tokenForCheck != null) {
            new ServerCall<UserAuthRead, CheckLoginResult>().postJsonAsync(false, UrlPath.AUTH_PATH,
                    new UserAuthRead(),
                    new SDKCallback<CheckLoginResult>() {
                        @Override
                        public void success(CheckLoginResult result) {
                            UserPaymentSDKContext.instance.setContext(result.getGameAccountId(), tokenForCheck, false);
                            PeldaFenUploadService.setUid(Long.toString(result.getGameAccountId()));
                            Map<String, String> params = new HashMap<>();
                            // relogin 1 marks a session restored from the saved token; fresh
                            // logins in loginWithTypeAsync log 0.
                            params.put("relogin", "1");
                            PeldaFenUploadService.log(EventName.CLIENT_LOGIN, params);
                            callback.success(result);
                        }

                        @Override
                        public void fail(State state) {
                            callback.fail(state);
                        }
                    },
                    new ResponseParser<CheckLoginResult>() {
                        @Override
                        public CheckLoginResult parse(JsonElement element) {
                            return gson.fromJson(element, CheckLoginResult.class);
                        }
                    }, tokenForCheck);

        } else {
            callback.fail(ERROR_CODE.CLIENT_HAS_NOT_LOGIN);
        }
    }

    /**
     * Works in two steps. First, the ILogin for the type gathers the provider's login params; then
     * those params are posted together with the device id, game name, platform and pn from the
     * static info. A null ILogin means the type is unsupported. On success the account is stored
     * and the new token saved to disk before the callback runs, and both outcomes are logged as
     * events with the login type.
     */
    @Override
    public void loginWithTypeAsync(final LOGIN_TYPE loginType, final SDKCallback<LoginResult> callback) {
        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        if (isLogin()) {
            callback.fail(ERROR_CODE.CLIENT_HAS_LOGIN);
            return;
        }
        ILogin login = ILoginFactory.getLogin(activity, simpleConfig, loginType);
        if (login != null) {
            login.getLoginParams(new SDKCallback<ClientLoginParams>() {
                @Override
                public void success(ClientLoginParams params) {
                    // Logs the login type only; the params hold the credentials.
                    Log.i(LOG_TAG, "getting login params success " + params.getLoginType());
                    SimpleStaticInfo simpleStaticInfo = UserPaymentSDKContext.instance.getSimpleStaticInfo();
                    new ServerCall<LoginRead, LoginResult>().postJsonAsync(false, UrlPath.LOGIN_PATH,
                            new LoginRead(loginType.toString(), params.getParams(), simpleStaticInfo.deviceid, simpleStaticInfo.gameName, simpleStaticInfo.platform, simpleStaticInfo.pn),
                            new SDKCallback<LoginResult>() {
                                @Override
                                public void success(LoginResult result) {
                                    // Saving to disk here is what lets checkLoginAsync restore
                                    // this session on a later run.
                                    UserPaymentSDKContext.instance.setContext(result.getGameAccountId(), result.getSessionToken(), true);
                                    PeldaFenUploadService.setUid(Long.toString(result.getGameAccountId()));
                                    Map<String, String> params = new HashMap<>();
                                    params.put("relogin", "0");
                                    params.put("loginType", loginType.name());
                                    PeldaFenUploadService.log(EventName.CLIENT_LOGIN, params);
                                    callback.success(result);
                                }

                                @Override
                                public void fail(State state) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("relogin", "0");
                                    params.put("loginType", loginType.name());
                                    PeldaFenUploadService.log(EventName.CLIENT_LOGIN_FAIL, params);
                                    callback.fail(state);
                                }
                            },
                            new ResponseParser<LoginResult>() {
                                @Override
                                public LoginResult parse(JsonElement element) {
                                    return gson.fromJson(element, LoginResult.class);
                                }
                            });
                }

                @Override
                public void fail(State state) {
                    Log.i(LOG_TAG, "getting login params fail " + gson.toJson(state));
                    callback.fail(state);
                }
            });
        } else {
            callback.fail(ERROR_CODE.CLIENT_NOT_SUPPORT_THIS_LOGINTYPE);
        }
    }

    /**
     * Gathers the provider params for the type, as login does, and posts them to the bind path.
     * The caller's callback receives the server reply directly, and no local state changes here.
     */
    @Override
    public void bindWithTypeAsync(final LOGIN_TYPE type, final SDKCallback<UserInfoResult> callback) {

        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }

        ILogin login = ILoginFactory.getLogin(activity, simpleConfig, type);
        if (login == null) {
            callback.fail(ERROR_CODE.CLIENT_NOT_SUPPORT_THIS_LOGINTYPE);
            return;
        }
        login.getLoginParams(new SDKCallback<ClientLoginParams>() {
            @Override
            public void success(ClientLoginParams params) {
                Log.i(LOG_TAG, "getting login params success " + params.getLoginType());
                // Passes true as the first flag, as the unbind, info and payment-params calls do,
                // while login and the token check pass false.
                new ServerCall<BindRead, UserInfoResult>().postJsonAsync(true, UrlPath.BIND_PATH,
                        new BindRead(params.getLoginType().name(), params.getParams()),
                        callback,
                        new ResponseParser<UserInfoResult>() {
                            @Override
                            public UserInfoResult parse(JsonElement element) {
                                return gson.fromJson(element, UserInfoResult.class);
                            }
                        });
            }

            @Override
            public void fail(State state) {
                Log.i(LOG_TAG, "getting login params fail " + gson.toJson(state));
                callback.fail(state);
            }
        });
    }


    @Override
    public void unbindWithTypeAsync(LOGIN_TYPE type, SDKCallback<UserInfoResult> callback) {
        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        // Needs no provider params, only the type name; the callback gets the server's user info
        // reply.
        new ServerCall<UNBindRead, UserInfoResult>().postJsonAsync(true, UrlPath.UNBIND_PATH,
                new UNBindRead(type.name()),
                callback,
                new ResponseParser<UserInfoResult>() {
                    @Override
                    public UserInfoResult parse(JsonElement element) {
                        return gson.fromJson(element, UserInfoResult.class);
                    }
                });
    }

    @Override
    public void getUserInfoAsync(SDKCallback<UserInfoResult> callback) {
        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        new ServerCall<NullBodyRead, UserInfoResult>().postJsonAsync(true, UrlPath.INFO_PATH,
                new NullBodyRead(),
                callback,
                new ResponseParser<UserInfoResult>() {
                    @Override
                    public UserInfoResult parse(JsonElement element) {
                        return gson.fromJson(element, UserInfoResult.class);
                    }
                });
    }

    /**
     * Returns null before init, and also until the shop items have been loaded into the context.
     */
    @Override
    public ShopItemResult getShopItems() {
        if (hasInited) {
            return UserPaymentSDKContext.instance.getShopItemResult();
        }
        return null;
    }


    /**
     * Not gated on init. The callback replaces any earlier one in the context and fires at once if
     * items are already loaded; otherwise it fires when they arrive.
     */
    @Override
    public void getShopItemsAsync(SDKCallback<ShopItemResult> callback) {
        UserPaymentSDKContext.instance.setShopItemsAsyncCallback(callback);
    }

    /**
     * Resolves the item from the cached shop list and its single payment method, then continues in
     * clickPayment. The start event is logged before any check, so failed attempts are recorded
     * too. It fails with CLIENT_ITEMS_IS_NULL while items are not loaded, which also keeps
     * findByItemId from reading the index before it is built.
     */
    @Override
    public void startPayment(final String itemId, final String cpOrderId, final SDKCallback<StartPaymentResult> callback) {
        if (!hasInited) {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        Log.i(LOG_TAG, "startPayment " + itemId + " " + cpOrderId);
        Map<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("cpOrderId", cpOrderId);
        PeldaFenUploadService.log(EventName.CLIENT_START_PAYMENT, params);
        if (UserPaymentSDKContext.instance.getShopItemResult() == null) {
            callback.fail(ERROR_CODE.CLIENT_ITEMS_IS_NULL);
        } else {
            ShopItem item = UserPaymentSDKContext.instance.findByItemId(itemId);
            if (item == null) {
                callback.fail(ERROR_CODE.CLIENT_NOT_FIND_ITEM);
            } else {
                //only one method now
                Map<String, String> methodItemMap = item.getMethodItemMap();
                // Each item maps a payment method to that method's own item id. With more than one
                // entry the choice is ambiguous, so the call fails. Otherwise the loop picks up
                // the one entry: a map {m: x} gives method m and method_itemId x.
                if (methodItemMap.size() > 1) {
                    callback.fail(ERROR_CODE.CLIENT_UNKNOW_EXCEPTION.withMsg("more than one methods"));
                } else {
                    String method="";
                    String method_itemId="";
                    for (Map.Entry<String, String> entry : methodItemMap.entrySet()) {
                     method=entry.getKey();
                     method_itemId=entry.getValue();
                    }
                    clickPayment(item, cpOrderId, method,method_itemId, callback);
                }
            }
        }
    }
    @Override
    public void setIPurchaseItemsListener(IPurchaseItemsListener listener) {
        // The listener is handed to UnconsumeItemHandler, which this class starts through the
        // context on every login.
        UnconsumeItemHandler.setIPurchaseItemsListener(listener);
    }


    /**
     * Asks the server for an order for this item and method, then hands the returned game order
     * id, the item and the method-specific item id to the pay implementation chosen by method. The
     * caller's callback goes on to that implementation, so the final result comes from there; a
     * server failure is passed straight back.
     */
    private void clickPayment(final ShopItem item, final String cpOrderId, final String method, final String method_itemId, final SDKCallback<StartPaymentResult> callback) {
        new ServerCall<PaymentParamsRead, PaymentParamsResult>().postJsonAsync(true, UrlPath.PAYMENTPARAMS_PATH,
                new PaymentParamsRead(item.getItemId(), method, cpOrderId, new HashMap<String, Object>()),
                new SDKCallback<PaymentParamsResult>() {
                    @Override
                    public void success(PaymentParamsResult result) {
                        IPayFactory.getPay(method).startPayment(result.getGameOrderId(), item, method_itemId, callback);
                    }
                    @Override
                    public void fail(State state) {
                        callback.fail(state);
                    }
                },
                new ResponseParser<PaymentParamsResult>() {
                    @Override
                    public PaymentParamsResult parse(JsonElement element) {
                        return gson.fromJson(element, PaymentParamsResult.class);
                    }
                });
    }


    /**
     * Fire-and-forget: logs the event and passes the order id to ConsumeItemHandler. There is no
     * callback, and before init only an error is logged.
     */
    @Override
    public void consumeItem(long gameOrderId) {
        if(hasInited){
            Log.i(LOG_TAG, "consumeItem "+gameOrderId);
            Map<String,String> params = new HashMap<>();
            params.put("gameOrderId", Long.toString(gameOrderId));
            PeldaFenUploadService.log( EventName.CLIENT_CONSUME_ITEM, params);
            ConsumeItemHandler.getInstance().consumeItem(gameOrderId);
        }else{
            Log.e(LOG_TAG,"sdk has not init ");
        }
    }

    /**
     * Logs in on demand before paying. If no account is set, it runs auto-login without Google
     * Play (saved token, then device), and it always sends an empty cpOrderId. It has no init
     * check of its own, but before init isLogin is false, so autoLoginAsync fails with
     * CLIENT_SDK_NOT_INIT.
     */
    @Override
    public void startPaymentForSimpleGame(final String simpleProductId, final SDKCallback<StartPaymentResult> callback) {
            if(isLogin()){
                startPayment(simpleProductId,"",callback);
            }else{
                autoLoginAsync(false, new SDKCallback<AutoLoginResult>() {
                    @Override
                    public void success(AutoLoginResult result) {
                        startPayment(simpleProductId,"",callback);
                    }

                    @Override
                    public void fail(State state) {
                        callback.fail(state);
                    }
                });
            }
    }

    /**
     * Needs both this SDK and the GooglePay instance initialised; the query itself is done by
     * GooglePay.
     */
    @Override
    public void querySubscriptionAsync(SDKCallback<SubscriptionData> callback) {
        if(!hasInited){
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
            return;
        }
        if(GooglePay.instance.hasInited){
            GooglePay.instance.querySubscription(callback);
        }else {
            callback.fail(ERROR_CODE.CLIENT_GOOGLE_NOT_INIT);
        }
    }

    @Override
    public void onResume(Context activityContext) {
    }

    @Override
    public void onPause(Context activityContext) {
    }

    @Override
    public void printDatabase() {

    }



}
