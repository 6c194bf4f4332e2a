/*
 * Exposes Android SDK features to the Cocos JavaScript layer as static methods, and reports
 * results back to it as named JSON events. Calls go to SimpleNativeAndroidSDK and its ad,
 * attribution and user/payment subsystems. Answers from async calls and SDK listeners are
 * serialized with Gson and sent through the shared BridgeInterface instance by event name.
 * setActivity must run first, because init, onResume, onPause and every callback use the activity
 * that instance holds. init attaches the listeners that forward ad, attribution and purchase
 * events.
 */
package com.peldafen.simplenativecocosbridge;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldafen.attribution.SimpleAttributionCallback;
import com.peldafen.attribution.SimpleAttributionInfo;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.simplenativead.SimpleAdCallbackInfo;
import com.peldafen.simplenativead.PeldaFenBannerAdListener;
import com.peldafen.simplenativead.PeldaFenInterstitialAdListener;
import com.peldafen.simplenativead.PeldaFenRewardedVideoListener;
import com.peldafen.simplenativeandroidsdk.SimpleCallback;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.userpayment.AutoLoginResult;
import com.peldafen.userpayment.CheckLoginResult;
import com.peldafen.userpayment.IPurchaseItemsListener;
import com.peldafen.userpayment.LOGIN_TYPE;
import com.peldafen.userpayment.LoginResult;
import com.peldafen.userpayment.PurchaseItems;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.StartPaymentResult;
import com.peldafen.userpayment.State;
import com.peldafen.userpayment.SubscriptionData;
import com.peldafen.userpayment.UserInfoResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SimpleNativeCocosBridge {
    /**
     * Package-visible so SimpleNativeCocosImpl logs under the same tag.
     */
    static String LOG_TAG = "SimpleBaseBridge";
    /**
     * Every result and event leaves the bridge through this one object; it is not final, so code
     * in this package or a subclass can replace it.
     */
    protected static BridgeInterface instance = new SimpleNativeCocosImpl();
    /**
     * One Gson and one JsonParser are shared by all static methods and listener classes.
     */
    private static Gson gson = new Gson();
    private static JsonParser jsonParser = new JsonParser();

    //set activity before use
    public static void setActivity(Activity activity) {
        // Stores the activity in instance, which later uses it to run JavaScript on its GL thread,
        // so this must happen before init or any callback.
        instance.setActivity(activity);
    }

    /**
     * Attaches the bridge listeners first and then starts SDK init; the outcome arrives later as
     * the sdkInitSuccess or sdkInitFail event.
     */
    public static void init(String gameInfo) {

        // Each subsystem is checked separately; one that is absent simply gets no listener, and
        // init still proceeds.
        if (SimpleNativeAndroidSDK.getAdInstance() != null) {
            SimpleNativeAndroidSDK.getAdInstance().setPeldaFenRewardedVideoListener(new SimpleNativeBridgeRewardListener());
            SimpleNativeAndroidSDK.getAdInstance().setPeldaFenInterstitialAdListener(new SimpleNativeBridgeInterstitialAdListener());
            SimpleNativeAndroidSDK.getAdInstance().setPeldaFenBannerAdListener(new SimpleNativeBridgeBannerAdListener());
        }
        if (SimpleNativeAndroidSDK.getAttrInstance() != null) {
            SimpleNativeAndroidSDK.getAttrInstance().setSimpleAttributionCallback(new SimpleNativeBridgeAttrCallback());
        }
        if (SimpleNativeAndroidSDK.getUserPaymentInterface() != null) {
            SimpleNativeAndroidSDK.getUserPaymentInterface().setIPurchaseItemsListener(new SimpleNativeBridgePurchaseItemsListener());
        }
        // On failure the JS side gets sdkInitFail with {"msg": msg}; on success it gets
        // sdkInitSuccess with an empty object.
        SimpleNativeAndroidSDK.sdkInitWithString(instance.getActivity(), gameInfo, new SimpleCallback() {
            @Override
            public void callback(boolean isSuccess, String msg) {
                if (!isSuccess) {
                    Log.d(LOG_TAG, "init fail " + msg);
                    JsonObject res = new JsonObject();
                    res.addProperty("msg", msg);
                    instance.callback("sdkInitFail", res);
                    return;
                }
                Log.d(LOG_TAG, "init success");
                instance.callback("sdkInitSuccess", new JsonObject());
            }
        });
    }


    public static void onResume() {
        Log.d(LOG_TAG, "onResume");
        SimpleNativeAndroidSDK.onResume(instance.getActivity());
    }

    public static void onPause() {
        Log.d(LOG_TAG, "onPause");
        SimpleNativeAndroidSDK.onPause(instance.getActivity());
    }


    /**
     * Returns the SDK's static info as a JSON string, or null while the SDK has not set it.
     */
    public static String getStaticInfo() {
        SimpleStaticInfo simpleStaticInfo = SimpleNativeAndroidSDK.simpleStaticInfo;
        if (simpleStaticInfo != null) {
            return gson.toJson(simpleStaticInfo);
        }
        return null;
    }

    /**
     * Expects input such as {"eventName":"level_up","params":{"level":3}}; eventName and params
     * must both be present.
     */
    public static void log(String jsVar) {
        Log.d(LOG_TAG, "ready to upload " + jsVar);
        JsonObject jsJson = jsonParser.parse(jsVar).getAsJsonObject();
        String eventName = jsJson.get("eventName").getAsString();
        // params must be a JSON object, or getAsJsonObject throws.
        JsonObject js = jsJson.get("params").getAsJsonObject();

        Map<String, String> map = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> sets = js.entrySet();
        Iterator<Map.Entry<String, JsonElement>> it = sets.iterator();
        while (it.hasNext()) {
            Map.Entry<String, JsonElement> entry = it.next();
            // Each value is flattened with getAsString, so the number 3 is sent as "3"; values are
            // expected to be JSON primitives.
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        SimpleNativeAndroidSDK.log(eventName, map);
    }

    /**
     * These ad calls use getAdInstance() directly, without the null check init makes, so they need
     * the ad subsystem to be present.
     */
    public static boolean hasInterstitial() {
        return SimpleNativeAndroidSDK.getAdInstance().hasInterstitial();
    }

    public static void showInterstitial(String scene) {
        SimpleNativeAndroidSDK.getAdInstance().showInterstitial(scene);
    }

    public static boolean hasReward() {
        return SimpleNativeAndroidSDK.getAdInstance().hasReward();
    }

    public static void showReward(String scene) {
        SimpleNativeAndroidSDK.getAdInstance().showReward(scene);
    }

    public static void showOrReShowBanner(int position) {
        SimpleNativeAndroidSDK.getAdInstance().showOrReShowBanner(position);
    }

    public static void hideBanner() {
        SimpleNativeAndroidSDK.getAdInstance().hideBanner();
    }

    public static void removeBanner() {
        SimpleNativeAndroidSDK.getAdInstance().removeBanner();
    }

    /**
     * The SDK's status map becomes a flat JSON object string, for example {"unitA":"loaded"}.
     */
    public static String getLoadingStatusSummary() {
        Map<String, String> stringMap = SimpleNativeAndroidSDK.getAdInstance().getLoadingStatusSummary();
        return gson.toJson(stringMap);
    }

    public static boolean isLogin() {
        return SimpleNativeAndroidSDK.getUserPaymentInterface().isLogin();
    }

    /**
     * Returned as a decimal string so JavaScript keeps every digit; as a JS number,
     * 9007199254740993 (above 2^53) would round to 9007199254740992.
     */
    public static String getGameAccountId() {
        long id = SimpleNativeAndroidSDK.getUserPaymentInterface().getGameAccountId();
        return Long.toString(id);
    }

    public static void logout() {
        SimpleNativeAndroidSDK.getUserPaymentInterface().logout();
    }

    /**
     * Each async method follows the same pattern: success sends "<name>Success" with the Gson tree
     * of the result, and fail sends "<name>Fail" with the Gson tree of the State.
     */
    public static void autoLoginAsync(boolean isSilent) {
        SimpleNativeAndroidSDK.getUserPaymentInterface().autoLoginAsync(isSilent, new SDKCallback<AutoLoginResult>() {
            @Override
            public void success(AutoLoginResult autoLoginResult) {
                instance.callback("autoLoginSuccess", gson.toJsonTree(autoLoginResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("autoLoginFail", gson.toJsonTree(state));
            }
        });
    }

    public static void checkLoginAsync() {
        SimpleNativeAndroidSDK.getUserPaymentInterface().checkLoginAsync(new SDKCallback<CheckLoginResult>() {
            @Override
            public void success(CheckLoginResult checkLoginResult) {
                instance.callback("checkLoginSuccess", gson.toJsonTree(checkLoginResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("checkLoginFail", gson.toJsonTree(state));
            }
        });
    }

    public static void loginWithTypeAsync(String loginType) {
        // loginType must be exactly the name of a LOGIN_TYPE constant; valueOf throws
        // IllegalArgumentException otherwise (NullPointerException on null) before the SDK is
        // called.
        LOGIN_TYPE type = LOGIN_TYPE.valueOf(loginType);
        SimpleNativeAndroidSDK.getUserPaymentInterface().loginWithTypeAsync(type, new SDKCallback<LoginResult>() {
            @Override
            public void success(LoginResult loginResult) {
                instance.callback("loginWithTypeAsyncSuccess", gson.toJsonTree(loginResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("loginWithTypeAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void bindWithTypeAsync(String loginType) {
        // Same name rule as loginWithTypeAsync applies to the bind type.
        LOGIN_TYPE type = LOGIN_TYPE.valueOf(loginType);
        SimpleNativeAndroidSDK.getUserPaymentInterface().bindWithTypeAsync(type, new SDKCallback<UserInfoResult>() {
            @Override
            public void success(UserInfoResult userInfoResult) {
                instance.callback("bindWithTypeAsyncSuccess", gson.toJsonTree(userInfoResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("bindWithTypeAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void unbindWithTypeAsync(String loginType) {
        // Same name rule as loginWithTypeAsync applies to the unbind type.
        LOGIN_TYPE type = LOGIN_TYPE.valueOf(loginType);
        SimpleNativeAndroidSDK.getUserPaymentInterface().unbindWithTypeAsync(type, new SDKCallback<UserInfoResult>() {
            @Override
            public void success(UserInfoResult userInfoResult) {
                instance.callback("unbindWithTypeAsyncSuccess", gson.toJsonTree(userInfoResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("unbindWithTypeAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void getUserInfoAsync() {
        SimpleNativeAndroidSDK.getUserPaymentInterface().getUserInfoAsync(new SDKCallback<UserInfoResult>() {
            @Override
            public void success(UserInfoResult userInfoResult) {
                instance.callback("getUserInfoAsyncSuccess", gson.toJsonTree(userInfoResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("getUserInfoAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    /**
     * Synchronous; the result goes through instance.change, so gameOrderId and gameAccountId reach
     * JavaScript as strings.
     */
    public static String getShopItems() {
        ShopItemResult shopItemResult = SimpleNativeAndroidSDK.getUserPaymentInterface().getShopItems();
        if (shopItemResult != null) {
            return instance.change(gson.toJsonTree(shopItemResult)).toString();
        }
        // An empty string, not null, signals that no shop items are available.
        return "";
    }

    /**
     * The async result is sent without change, so any long id fields stay JSON numbers here.
     */
    public static void getShopItemsAsync() {
        SimpleNativeAndroidSDK.getUserPaymentInterface().getShopItemsAsync(new SDKCallback<ShopItemResult>() {
            @Override
            public void success(ShopItemResult shopItemResult) {
                instance.callback("getShopItemsAsyncSuccess", gson.toJsonTree(shopItemResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("getShopItemsAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    /**
     * gameExtra is passed to the SDK unchanged alongside the item id.
     */
    public static void startPayment(String itemId, String gameExtra) {
        SimpleNativeAndroidSDK.getUserPaymentInterface().startPayment(itemId, gameExtra, new SDKCallback<StartPaymentResult>() {
            @Override
            public void success(StartPaymentResult startPaymentResult) {
                instance.callback("startPaymentSuccess", gson.toJsonTree(startPaymentResult));

            }

            @Override
            public void fail(State state) {
                instance.callback("startPaymentFail", gson.toJsonTree(state));

            }
        });

    }

    /**
     * paymentInfo is handed to the SDK as-is; its format is defined by startPaymentForSimpleGame.
     */
    public static void startPaymentForSimpleGame(String paymentInfo) {
        SimpleNativeAndroidSDK.getUserPaymentInterface().startPaymentForSimpleGame(paymentInfo, new SDKCallback<StartPaymentResult>() {
            @Override
            public void success(StartPaymentResult startPaymentResult) {
                instance.callback("startPaymentForSimpleGameSuccess", gson.toJsonTree(startPaymentResult));
            }

            @Override
            public void fail(State state) {
                instance.callback("startPaymentForSimpleGameFail", gson.toJsonTree(state));

            }
        });
    }

    public static void consumeItem(String itemId) {
        // The id arrives as a string and is parsed to a long, so "42" becomes 42L; non-numeric
        // text throws NumberFormatException.
        SimpleNativeAndroidSDK.getUserPaymentInterface().consumeItem(Long.parseLong(itemId));

    }

    public static void querySubscriptionAsync() {
        SimpleNativeAndroidSDK.getUserPaymentInterface().querySubscriptionAsync(new SDKCallback<SubscriptionData>() {
            @Override
            public void success(SubscriptionData subscriptionData) {
                instance.callback("querySubscriptionAsyncSuccess", gson.toJsonTree(subscriptionData));
            }

            @Override
            public void fail(State state) {
                instance.callback("querySubscriptionAsyncFail", gson.toJsonTree(state));
            }
        });

    }


    /**
     * Listeners registered in init; they forward events the SDK pushes on its own, not answers to
     * a bridge call.
     */
    public static class SimpleNativeBridgePurchaseItemsListener implements IPurchaseItemsListener {
        @Override
        public void getPurchaseItems(PurchaseItems purchaseItems) {
            instance.callback("getPurchaseItems", gson.toJsonTree(purchaseItems));
        }

        @Override
        public void getSubscriptionItems(SubscriptionData subscriptionData) {
            instance.callback("getSubscriptionItems", gson.toJsonTree(subscriptionData));
        }
    }


    public static class SimpleNativeBridgeAttrCallback implements SimpleAttributionCallback {
        @Override
        public void getAttribution(SimpleAttributionInfo simpleAttributionInfo) {
            // Attribution data arrives under the event name setAttributionInfo.
            instance.callback("setAttributionInfo", gson.toJsonTree(simpleAttributionInfo));
        }
    }

    public static class SimpleNativeBridgeBannerAdListener implements PeldaFenBannerAdListener {

        @Override
        public void onAdImpress(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            // Ad events share one payload shape: {"unitId": unitId, "callbackInfo":
            // simpleAdCallbackInfo.toJson()}.
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onAdImpress", res);
        }

        @Override
        public void onAdClick(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onAdClick", res);
        }
    }

    public static class SimpleNativeBridgeInterstitialAdListener implements PeldaFenInterstitialAdListener {
        @Override
        public void onInterstitialAdShow(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onInterstitialAdShow", res);
        }

        @Override
        public void onInterstitialAdClose(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onInterstitialAdClose", res);
        }

        @Override
        public void onInterstitialAdClick(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onInterstitialAdClick", res);
        }
    }

    public static class SimpleNativeBridgeRewardListener implements PeldaFenRewardedVideoListener {
        @Override
        public void onRewardedVideoAdPlayStart(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onRewardedVideoAdPlayStart", res);
        }

        @Override
        public void onRewardedVideoAdPlayFail(String unitId, String code, String message) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.addProperty("code", code);
            res.addProperty("message", message);
            instance.callback("onRewardedVideoAdPlayFail", res);

        }

        @Override
        public void onRewardedVideoAdPlayClosed(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onRewardedVideoAdPlayClosed", res);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onRewardedVideoAdPlayClicked", res);
        }

        @Override
        public void onReward(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo) {
            JsonObject res = new JsonObject();
            res.addProperty("unitId", unitId);
            res.add("callbackInfo", simpleAdCallbackInfo.toJson());
            instance.callback("onReward", res);
        }
    }


}
