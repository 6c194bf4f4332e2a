/*
 * Declares the module's calls. The login, bind, unbind, user info, shop, payment and subscription
 * queries all answer later through an SDKCallback. init, isLogin, getGameAccountId, logout,
 * getShopItems, consumeItem, the listener setter, the lifecycle hooks and printDatabase take no
 * callback. Items the SDK pushes on its own reach the IPurchaseItemsListener set through
 * setIPurchaseItemsListener.
 */
package com.peldafen.userpayment;

import android.app.Activity;
import android.content.Context;

import com.peldafen.SimpleConfig;
import com.peldafen.base.SimpleStaticInfo;

/**
 * The SDK's account, shop and payment module.
 */
public interface UserPaymentInterface {
    void init(Activity activity, SimpleStaticInfo simpleStaticInfo, SimpleConfig simpleConfig);

    boolean isLogin();

    long getGameAccountId();

    void logout();

    /**
     * needGooglePlay is the only option auto-login takes besides its callback.
     */
    void autoLoginAsync(boolean needGooglePlay, SDKCallback<AutoLoginResult> callback);

    void checkLoginAsync(SDKCallback<CheckLoginResult> callback);

    void loginWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<LoginResult> callback);

    void bindWithTypeAsync(LOGIN_TYPE type, SDKCallback<UserInfoResult> callback);

    void unbindWithTypeAsync(LOGIN_TYPE type, SDKCallback<UserInfoResult> callback);

    void getUserInfoAsync(SDKCallback<UserInfoResult> callback);

    ShopItemResult getShopItems();

    void getShopItemsAsync(SDKCallback<ShopItemResult> callback);

    void startPayment(String itemId, String cpOrderId, SDKCallback<StartPaymentResult> callback);

    void setIPurchaseItemsListener(IPurchaseItemsListener listener);

    void consumeItem(long gameOrderId);

    void startPaymentForSimpleGame(String simpleProductId, SDKCallback<StartPaymentResult> callback);

    void querySubscriptionAsync(SDKCallback<SubscriptionData> callback);

    void onResume(Context activityContext);

    void onPause(Context activityContext);

    void printDatabase();
}
