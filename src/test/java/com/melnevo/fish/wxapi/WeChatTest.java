/*
 * Robolectric tests of the WeChat bridge. install fakes a WeChat package with a given version
 * code. Calls through ExtensionApi must then start a request activity with the expected extras.
 * answer simulates WeChat's reply by creating WXEntryActivity, and the tests check the script it
 * runs. Covered: login with and without WeChat installed, the version pay needs, sharing with a
 * readable and a missing image, opening a mini program, and login error codes.
 */
package com.melnevo.fish.wxapi;

import static com.tencent.mm.opensdk.openapi.WXApiImpl.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.extension.ExtensionApi;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends AppRun {

    private void install(long version) {
        PackageInfo wx = new PackageInfo();
        // WX_PACKAGE, ACTION_REQUEST and the EXTRA_ keys come from WXApiImpl's static constants.
        wx.packageName = WX_PACKAGE;
        wx.setLongVersionCode(version);
        shadowOf(activity.getPackageManager()).installPackage(wx);
        // Clearing the started activities makes request() read the request of the next call, not
        // an older one.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    private Intent request() {
        // If nothing was started this is null, and getAction then throws NullPointerException,
        // failing the test.
        Intent req = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ACTION_REQUEST, req.getAction());
        return req;
    }

    /** WeChat's answer: starts WXEntryActivity, which must close; returns the last script. */
    private String answer(int type, int errCode) {
        Intent intent = new Intent(activity, WXEntryActivity.class).putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ERR_CODE, errCode).putExtra(EXTRA_CODE, "CODE1");
        // create() runs onCreate, which must call finish, so isFinishing() is true.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
        // Null means no script has run at all in the test so far, not just none for this answer.
        return scripts().isEmpty() ? null : scripts().get(scripts().size() - 1);
    }

    private String toast() {
        // Idles the looper first so posted work, such as showing the toast, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginWithoutAndWithWeChat() {
        ExtensionApi.wxLogin();
        assertEquals("您尚未安装微信客户端", toast());
        // Without a WeChat package, login shows a toast and answers status 0 with an empty code.
        assertEquals("window.APPPLATFORM_CALLBACK({type:\"wx_type_login\", \"status\":0, \"code\":\"\"})", scripts().get(0));
        install(570425345);
        ExtensionApi.wxLogin();
        assertEquals("snsapi_userinfo", request().getStringExtra(EXTRA_SCOPE));
        // Answer type 1 with errCode 0 gives status 1, with the EXTRA_CODE value as code.
        assertEquals("window.APPPLATFORM_CALLBACK({type:\"wx_type_login\", \"status\":1, \"code\":\"CODE1\"})", answer(1, 0));
        // WeChat answers a new process, which has no request and no game to tell.
        int count = scripts().size();
        WXEntryActivity.mWXapi = null;
        answer(1, 0);
        assertEquals(count, scripts().size());
    }

    @Test
    public void payNeedsANewEnoughWeChat() {
        install(570425344);
        // With version code 570425344, pay is refused before any request is started, while
        // 570425345 passes.
        ExtensionApi.buyGoods("partner", "nonce", "prepay", "sign", "time");
        assertEquals("微信客户端不支持微信支付", toast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        install(570425345);
        ExtensionApi.buyGoods("partner", "nonce", "prepay", "sign", "time");
        Intent req = request();
        // Pay requests carry type 5.
        assertEquals(5, req.getIntExtra(EXTRA_TYPE, 0));
        assertEquals("YOUR_WECHAT_APP_ID", req.getStringExtra(EXTRA_APP_ID));
        assertEquals("Sign=WXPay", req.getStringExtra(EXTRA_PACKAGE_VALUE));
        // Joins the five values with spaces, so one assert checks that each reached its own extra
        // unchanged.
        assertEquals("partner nonce prepay sign time", req.getStringExtra(EXTRA_PARTNER_ID) + " "
                + req.getStringExtra(EXTRA_NONCE_STR) + " " + req.getStringExtra(EXTRA_PREPAY_ID) + " "
                + req.getStringExtra(EXTRA_SIGN) + " " + req.getStringExtra(EXTRA_TIME_STAMP));
        // Null: neither the pay call nor its answer ran any script.
        assertNull(answer(5, 0));
    }

    private Bitmap thumb(Intent req) {
        byte[] data = req.getByteArrayExtra(EXTRA_THUMB_DATA);
        // decodeByteArray returns null for bytes it cannot read, so the size checks also prove the
        // bytes decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void shareToTimelineAndChat() throws Exception {
        install(570425345);
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 300 x 200 PNG in the app's files folder serves as the shared image.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExtensionApi.wxshare(2, "https://example.com/p", "Title", "Text", image.getPath());
        Intent req = request();
        // The first argument 2 is expected to become scene 1.
        assertEquals(1, req.getIntExtra(EXTRA_SCENE, -1));
        assertEquals("Title|Text|https://example.com/p", req.getStringExtra(EXTRA_TITLE) + "|"
                + req.getStringExtra(EXTRA_DESCRIPTION) + "|" + req.getStringExtra(EXTRA_WEBPAGE_URL));
        // The 300 x 200 image reaches WeChat as a 150 x 150 thumbnail.
        assertEquals(150, thumb(req).getWidth());
        assertEquals(150, thumb(req).getHeight());
        // Type 3 with a missing file gives scene 0, and a thumbnail is still sent.
        ExtensionApi.wxshare(3, "https://example.com/p", "Title", "Text", "/no/such.png");
        req = request();
        assertEquals(0, req.getIntExtra(EXTRA_SCENE, -1));
        assertNotNull(thumb(req));
        // A share answer has type 2. errCode 0 gives status 1 with the success text as code, and
        // -2 gives status 0 with "-2".
        assertEquals("window.APPPLATFORM_CALLBACK({type:\"wx_type_share\", \"status\":1, \"code\":\"分享成功\"})", answer(2, 0));
        assertEquals("window.APPPLATFORM_CALLBACK({type:\"wx_type_share\", \"status\":0, \"code\":\"-2\"})", answer(2, -2));
    }

    @Test
    public void openMiniProgram() {
        install(570425345);
        ExtensionApi.wxOpenMiniProgram("gh_user", "pages/index?x=1");
        Intent req = request();
        assertEquals("gh_user", req.getStringExtra(EXTRA_USER_NAME));
        assertEquals("pages/index?x=1", req.getStringExtra(EXTRA_PATH));
        // Mini program type 0 is expected, and the answer of type 19 runs no script.
        assertEquals(0, req.getIntExtra(EXTRA_MINIPROGRAM_TYPE, -1));
        assertNull(answer(19, 0));
    }

    @Test
    public void loginFailuresGiveStatusZeroAndTheErrCode() {
        install(570425345);
        ExtensionApi.wxLogin();
        // One wxLogin covers all three answers. Each failing errCode yields status 0 with the code
        // as text.
        for (int errCode : new int[] {-2, -1, -4}) {
            assertEquals("window.APPPLATFORM_CALLBACK({type:\"wx_type_login\", \"status\":0, \"code\":\"" + errCode + "\"})",
                    answer(1, errCode));
        }
    }
}
