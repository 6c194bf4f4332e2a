/*
 * Drives the avatar picker through ExtensionApi.openPhoto and openCamera, and plays each system
 * app by hand. Each test answers the one-permission request (code 4 for storage, code 3 for the
 * camera) and writes a 30x20 PNG where the picker, camera or crop app would. It then delivers the
 * result and counts the phone_photo_camera scripts sent. With crop on, the image first goes to a
 * crop intent whose output name comes from the id 42.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.cocos2dx.javascript.AppRun;
import org.cocos2dx.javascript.extension.ExtensionApi;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HeadPortraitTest extends AppRun {

    /**
     * The start's code-1 storage request stays pending until this denies it; only then is the
     * request of openPhoto or openCamera the last one, as answerPermissions checks.
     */
    @Before
    public void denyStorageAtStart() throws Exception {
        // FileProvider keeps the folders of the first test's sandbox; a new process starts without.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        answerPermissions(1, PackageManager.PERMISSION_DENIED);
    }

    /** Answers openPhoto/openCamera's request; returns what it then started. */
    private Intent answerPermission(String permission, int code, int result) {
        // Fails unless exactly that one permission was asked for, then skips to the activity
        // started after it.
        assertArrayEquals(new String[]{permission}, answerPermissions(code, result));
        return next();
    }

    /**
     * Permission requests also show up as started activities and are skipped; null means nothing
     * else started, which tests use to show that no crop followed.
     */
    private Intent next() {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return started == null ? null : started.intent;
    }

    /** The system app's answer: a 30x20 PNG in file, then the result; returns what it then started. */
    private Intent answer(Intent started, File file, Intent data) throws Exception {
        // The file must exist before the result arrives; its 30x20 size is what assertImagesSent
        // expects back as width and height.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return next();
    }

    private static void assertImagesSent(int count) {
        // Each script must report status 1, the 30x20 size and that code prefix; count is the
        // total so far, not per call.
        List<String> sent = scripts().stream().filter(s -> s.contains("phone_photo_camera")).collect(Collectors.toList());
        assertEquals(count, sent.size());
        for (String last : sent) assertTrue(last, last.startsWith("window.APPPLATFORM_CALLBACK({type:\"phone_photo_camera\", \"status\":1, \"height\":20, \"width\":30, \"code\":\"/9j/"));
    }

    private File cropTarget(Intent crop) {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes to the external files folder, under a name made from the id given to
        // openPhoto or openCamera (42).
        File out = new File(activity.getExternalFilesDir(null), "42_upload_head.png");
        assertEquals(Uri.fromFile(out), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return out;
    }

    @Test
    public void albumPickWithoutAndWithCrop() throws Exception {
        ExtensionApi.openPhoto(42, false);
        Intent pick = answerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 4, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        Intent data = new Intent().setData(Uri.fromFile(picked));
        // null: with crop off, the picked image is sent straight away and nothing further is
        // started.
        assertNull(answer(pick, picked, data));
        assertImagesSent(1);
        ExtensionApi.openPhoto(42, true);
        // Storage was granted above, so openPhoto starts the pick at once and next() returns it
        // with no permission step.
        Intent crop = answer(next(), picked, data);
        assertEquals(data.getData(), crop.getData());
        // The crop answer has no data; the image is read from the output file the app named.
        answer(crop, cropTarget(crop), null);
        assertImagesSent(2);
    }

    @Test
    public void cameraShotWithoutAndWithCrop() throws Exception {
        ExtensionApi.openCamera(42, false);
        Intent capture = answerPermission(Manifest.permission.CAMERA, 3, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A content Uri for original_avatar.png in the external files folder; the shot is written
        // to that file and the capture result carries no data.
        Uri output = Uri.parse("content://com.melnevo.fish/ext/original_avatar.png");
        assertEquals(output, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(activity.getExternalFilesDir(null), "original_avatar.png");
        assertNull(answer(capture, shot, null));
        assertImagesSent(1);
        ExtensionApi.openCamera(42, true);
        Intent crop = answer(next(), shot, null);
        assertEquals(output, crop.getData());
        answer(crop, cropTarget(crop), null);
        assertImagesSent(2);
    }

    @Test
    public void deniedCameraToastsAndCancelledPickSendsNothing() {
        // API 23 asks for the camera at run time too.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            ExtensionApi.openCamera(42, false);
        } finally {
            // Restored in finally so that a throw from openCamera cannot leave the lowered level
            // for the rest of this run.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(answerPermission(Manifest.permission.CAMERA, 3, PackageManager.PERMISSION_DENIED));
        assertEquals("相机权限禁用了。请务必开启相机权", ShadowToast.getTextOfLatestToast());
        // A code 3 result nobody asked for is ignored; the album opens whatever code 4's answer.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(next());
        ExtensionApi.openPhoto(42, false);
        Intent pick = answerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 4, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertImagesSent(0);
    }
}
