/*
 * Robolectric tests of the location bridge. Each test sets a last-known fix on the shadow
 * LocationManager, calls ExtensionApi.startLocation and reads the JSON sent to the game in
 * window.BAIDUSDK_CALLBACK(...) scripts. They check the fields for GPS and network fixes and the
 * answer when no fix exists. They also check that a server-error location is not passed on, that
 * permissions are requested with a dialog on denial, and that stopLocation ends the repeated
 * answers.
 */
package com.melnevo.fish.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.extension.ExtensionApi;
import org.cocos2dx.javascript.utils.BaiduLocation;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocationTest extends AppRun {
    /**
     * assertArrayEquals is order-sensitive, so the requested permissions must come back in this
     * order.
     */
    private static final String[] PERMS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    private void fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The same fix is set as the provider's last-known location, with the current time, and
        // the tests read the coordinates back as strings.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(provider, fix);
    }

    /** The payloads of window.BAIDUSDK_CALLBACK(...) so far. */
    private static List<JsonObject> answers() {
        // Runs queued main-looper tasks first, so answers posted by the location code are in
        // scripts() before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<JsonObject> answers = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith("window.BAIDUSDK_CALLBACK(")) {
                // 25 is the length of "window.BAIDUSDK_CALLBACK(", and length() - 1 drops the
                // closing parenthesis, leaving the JSON object.
                answers.add(JsonParser.parseString(script.substring(25, script.length() - 1)).getAsJsonObject());
            }
        }
        return answers;
    }

    private JsonObject locate() {
        // Grants both permissions first, so startLocation does not ask for them and the first
        // answer is the fix.
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        ExtensionApi.startLocation();
        return answers().get(0);
    }

    @Test
    public void startLocationWithAGpsFix() {
        fix(LocationManager.GPS_PROVIDER);
        JsonObject answer = locate();
        assertEquals("31.2304", answer.get("latitude").getAsString());
        assertEquals("121.4737", answer.get("longitude").getAsString());
        // The same value is expected under both spellings, locType and LocType.
        assertEquals(61, answer.get("locType").getAsInt());
        assertEquals(61, answer.get("LocType").getAsInt());
        assertEquals("gps定位成功", answer.get("describe").getAsString());
        // Only the presence of these fields is checked, not their values.
        assertTrue(answer.has("SDKVersion") && answer.has("speed") && answer.has("satellite") && answer.has("height"));
    }

    @Test
    public void networkFixAndNoFix() {
        fix(LocationManager.NETWORK_PROVIDER);
        JsonObject answer = locate();
        assertEquals(161, answer.get("locType").getAsInt());
        assertEquals("网络定位成功", answer.get("describe").getAsString());
        // Stops before clearing the fix, so the next startLocation starts a new run.
        ExtensionApi.stopLocation();
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ExtensionApi.startLocation();
        // Index 1, because the network fix's answer is still at index 0.
        answer = answers().get(1);
        assertEquals(62, answer.get("locType").getAsInt());
        assertTrue(answer.get("describe").getAsString().startsWith("无法获取有效定位依据"));
    }

    @Test
    public void serverErrorIsDropped() throws Exception {
        // Builds a BDLocation through its private (int, String, Location) constructor and hands it
        // straight to BaiduLocation's private static listener, without starting location.
        Constructor<BDLocation> make = BDLocation.class.getDeclaredConstructor(int.class, String.class, Location.class);
        make.setAccessible(true);
        Field listener = BaiduLocation.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((BDAbstractLocationListener) listener.get(null)).onReceiveLocation(make.newInstance(167, "server error", null));
        // The listener sends nothing for this location: no BAIDUSDK_CALLBACK script appears.
        assertTrue(answers().isEmpty());
    }

    @Test
    public void permissionsAskedThenDeniedOrGranted() {
        fix(LocationManager.GPS_PROVIDER);
        answerPermissions(1, PackageManager.PERMISSION_GRANTED);
        ExtensionApi.startLocation();
        // Without the permissions, startLocation asks for them with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMS, answerPermissions(100, PackageManager.PERMISSION_DENIED));
        // A denial shows an alert dialog with this message.
        assertEquals("应用需要获取定位权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No location answer is sent after a denial.
        assertTrue(answers().isEmpty());
        ExtensionApi.startLocation();
        answerPermissions(100, PackageManager.PERMISSION_GRANTED);
        // Granting the second request produces the fix answer, at index 0 because none came
        // before.
        assertEquals(61, answers().get(0).get("locType").getAsInt());
    }

    @Test
    public void stopLocationEndsTheAnswers() {
        fix(LocationManager.GPS_PROVIDER);
        locate();
        // Four seconds of looper time after the first answer add exactly one more, two in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, answers().size());
        ExtensionApi.stopLocation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After stopLocation the same span adds none.
        assertEquals(2, answers().size());
    }
}
