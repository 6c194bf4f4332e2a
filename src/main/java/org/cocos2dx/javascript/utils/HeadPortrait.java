/*
 * Lets the script side take an avatar image from the camera or the gallery, optionally crop it to
 * a 240 by 240 square, and get it back as a Base64 JPEG through ExtensionApi.callBackOnGLThread.
 * init must run first, because every method uses the static app reference. showCamera and
 * showPhoto store the user id and crop choice in static fields, ask for a runtime permission when
 * needed, and then launch the capture or pick intent. The host activity must forward its
 * permission and activity results to the static callbacks here, which route by request code: a
 * camera or album result either goes to the cropper or is encoded at once, and a crop result is
 * read back from the per-user file. All state is static, so a second flow started before the first
 * finishes overwrites it.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.extension.ExtensionApi;

public class HeadPortrait {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera, album and crop results apart.
     */
    private static final int REQUEST_CAMERA = 0x400;
    private static final int REQUEST_ALBUM = 0x401;
    private static final int REQUEST_CROP = 0x402;

    private static final String TAG = "heartbeatfishoverseas";

    /**
     * Name of the crop output file in the app's external files directory; reassigned to
     * "<userid>_upload_head.png" when each camera or album flow opens, so cropAvatar and the
     * REQUEST_CROP case use the same name.
     */
    private static String FILE_PATH_AVATAR = "_upload_head.png";
    /**
     * Fixed file the camera writes its full-size shot into; each capture reuses and overwrites it.
     */
    private static String FILE_PATH_ORIGINAL_AVATAR = "original_avatar.png";
    private static final String MIME_IMAGE = "image/*";

    /**
     * State kept between a request and its asynchronous result: the user id, pending-permission
     * flags for album and camera, and whether the image goes through the crop step.
     */
    private static int _userid;
    private static boolean _getAlbum;
    private static boolean _getCamera;
    private static boolean _isTailoring = true;

    private static AppActivity app;

    /**
     * Must be called before any other method, since all of them dereference app.
     */
    public static void init(AppActivity cocos2dx) {
        app = cocos2dx;
    }

    /**
     * Stores the user id and crop choice before switching to the UI thread, so they are already
     * set when the permission callback or activity result reads them.
     */
    public static void showCamera(final int userid,boolean isTailoring)
    {
        _userid = userid;
        _isTailoring = isTailoring;

        app.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Below API 23 the camera opens without a runtime permission check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(app.getApplicationContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                        // Marks that the camera should open once the permission result arrives;
                        // request code 3 matches the case handled in onRequestPermissionsResult.
                        _getCamera = true;

                        ActivityCompat.requestPermissions(app, new String[]{
                                Manifest.permission.CAMERA
                        }, 3);
                    }else{
                        openCameraAndSavePic(userid);
                    }
                }
                else {
                    openCameraAndSavePic(userid);
                }
            }
        });
    }

    /**
     * Must be called from the host activity's own permission callback; without it, granting the
     * permission never continues into the camera or album.
     */
    static public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // The flag makes the code ignore a code-3 result that this class did not request,
                // and it is cleared after use so a later result does nothing.
                if(_getCamera) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        HeadPortrait.openCameraAndSavePic(_userid);
                    } else {
                        Toast.makeText(app.getApplicationContext(),
                                "相机权限禁用了。请务必开启相机权", Toast.LENGTH_SHORT).show();
                    }
                    _getCamera = false;
                }
                break;
            case 4:
                // The album opens here whatever grantResults holds; the flag only confirms that
                // the request came from showPhoto.
                if(_getAlbum){
                    HeadPortrait.openPhotoAndSavePic(_userid);
                    _getAlbum = false;
                }
                break;
            default:
                break;
        }
    }
    /**
     * 相机获取图片
     */
    public static void openCameraAndSavePic(final int userid) {
        app.runOnUiThread(new Runnable() {
            public void run() {
                // Sets the per-user crop file name here so REQUEST_CROP later reads the same file;
                // for user 42 it becomes "42_upload_head.png".
                FILE_PATH_AVATAR = userid + "_upload_head.png";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // path:保存图片的路径
                File takeFile = new File(app.getExternalFilesDir(null), FILE_PATH_ORIGINAL_AVATAR);
                try {
                    if (!takeFile.exists()) {
                        takeFile.createNewFile();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (!takeFile.exists())
                    {
                        Toast.makeText(app.getApplicationContext(), "创建相机缓存文件失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // 适配android 7.0,将图片当做参数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(app,
                            app.getPackageName(), takeFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                }
                else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeFile));
                }
                try
                {
                    // The captured image is not carried in the result Intent; onActivityResult
                    // reads it back from takeFile.
                    app.startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Launches the system crop activity on the given image with a 1:1 aspect ratio and a 240 by
     * 240 output, writing a PNG into the per-user FILE_PATH_AVATAR file.
     */
    static private void cropAvatar(final Uri uri) {
        app.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, MIME_IMAGE);
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 240);
                intent.putExtra("outputY", 240);
                // With return-data false the cropper writes to EXTRA_OUTPUT instead of returning a
                // bitmap, which is why REQUEST_CROP reads the file back.
                intent.putExtra("return-data", false);
                intent.putExtra("noFaceDetection", true); // no face detection

                File cropFile = new File(app.getExternalFilesDir(null), FILE_PATH_AVATAR);
                try {
                    if (!cropFile.exists()) {
                        cropFile.createNewFile();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    // If the output file could not be created, the crop is skipped after a toast,
                    // so no REQUEST_CROP result follows.
                    if (!cropFile.exists())
                    {
                        Toast.makeText(app.getApplicationContext(), "创建裁剪缓存文件失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                app.startActivityForResult(intent, REQUEST_CROP);
            }
        });
    }

    /**
     * 相册获取图片
     */
    public static void showPhoto(final int userid,boolean isTailoring)
    {
        _userid = userid;
        _isTailoring = isTailoring;

        app.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(ContextCompat.checkSelfPermission(app.getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        // Pending flag read by case 4 of onRequestPermissionsResult, matching the
                        // request code passed below.
                        _getAlbum = true;
                        ActivityCompat.requestPermissions(app, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 4);
                    }else{
                        openPhotoAndSavePic(userid);
                    }
                }
                else {
                    openPhotoAndSavePic(userid);
                }
            }
        });
    }

    /**
     * Opens the system image picker; FILE_PATH_AVATAR is set here too so that a later crop writes
     * to the per-user file.
     */
    public static void openPhotoAndSavePic(final int userid)
    {
        app.runOnUiThread(new Runnable() {
            public void run() {
                FILE_PATH_AVATAR = userid + "_upload_head.png";
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_IMAGE);
                app.startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
    }

    /**
     * Must be forwarded from the host activity; any result other than RESULT_OK, such as a
     * cancelled camera or picker, is ignored and nothing is sent to the script side.
     */
    static public void onActivityResult(int requestCode, int resultCode, Intent data) throws FileNotFoundException
    {
        Log.i(TAG, "onActivityResult:resultCode:" + resultCode + ",requestCode:" + requestCode);
        if (resultCode == AppActivity.RESULT_OK)
        {
            switch (requestCode)
            {
                // 选择相册返回的处理
                case REQUEST_ALBUM:
                    if (null != data && data.getData() != null)
                    {
                        // With cropping on, the picked Uri goes to the cropper and the image
                        // arrives later under REQUEST_CROP; otherwise it is decoded and sent now.
                        if(_isTailoring) {
                            cropAvatar(data.getData());
                        }
                        else {
                            InputStream in = app.getContentResolver().openInputStream(data.getData());
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                // Uncropped gallery images use JPEG quality 20, while the crop and
                                // camera paths use 100; if decoding fails, b is empty and an empty
                                // code is still sent.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                            }
                            byte[] b = baos.toByteArray();

                            // Width and height default to 240, the crop size, and take the
                            // bitmap's real size only on API 24 and above when decoding succeeded;
                            // a 1080 by 1920 photo on API 29 reports width 1080 and height 1920.
                            int width = 240;
                            int height = 240;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                            // The payload is built by concatenation with status 1, the size and
                            // the NO_WRAP Base64 image, so the code value contains no line breaks.
                            ExtensionApi.callBackOnGLThread("{type:\"phone_photo_camera\", \"status\":1, \"height\":" + height + ", \"width\":" + width + ", \"code\":\"" + Base64.encodeToString(b,Base64.NO_WRAP) + "\"}");
                        }
                    }
                    break;

                // 相机
                case REQUEST_CAMERA:
                {
                    // The Uri form follows the same API-level rule as when the capture was
                    // launched; the file is always the shared original-avatar file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(app,
                                app.getPackageName(), new File(app.getExternalFilesDir(null), FILE_PATH_ORIGINAL_AVATAR));

                        if (_isTailoring) {
                            cropAvatar(uri);
                        }
                        else {
                            // Without cropping, the full camera image is encoded and sent through
                            // sendImgToJs.
                            sendImgToJs(new File(app.getExternalFilesDir(null), FILE_PATH_ORIGINAL_AVATAR));
                        }
                    }
                    else {
                        Uri uri = Uri.fromFile(new File(app.getExternalFilesDir(null), FILE_PATH_ORIGINAL_AVATAR));
                        if (_isTailoring) {
                            cropAvatar(uri);
                        }
                        else {
                            sendImgToJs(new File(app.getExternalFilesDir(null), FILE_PATH_ORIGINAL_AVATAR));
                        }
                    }
                }
                break;

                case REQUEST_CROP:
                    // Reads the file named by FILE_PATH_AVATAR as last set when the flow opened;
                    // if it exists but cannot be decoded, bitmap is null and an empty code is
                    // sent.
                    File file = new File(app.getExternalFilesDir(null), FILE_PATH_AVATAR);
                    if (file.exists()) {
                        String path = file.getAbsolutePath();
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        }
                        byte[] b = baos.toByteArray();
                        Log.i(TAG, "mAvatarPath::in java:path=="+path);

                        int width = 240;
                        int height = 240;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && bitmap != null) {
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                        }
                        ExtensionApi.callBackOnGLThread("{type:\"phone_photo_camera\", \"status\":1, \"height\":" + height + ", \"width\":" + width + ", \"code\":\"" + Base64.encodeToString(b,Base64.NO_WRAP) + "\"}");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Decodes the file, re-encodes it at JPEG quality 100 and sends the same payload as the crop
     * path; a missing file sends nothing.
     */
    static public void sendImgToJs(File file) {
        if (file.exists()) {
            String path = file.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            byte[] b = baos.toByteArray();
            Log.i(TAG, "mAvatarPath::in java:path==" + path);

            int width = 240;
            int height = 240;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }

            ExtensionApi.callBackOnGLThread("{type:\"phone_photo_camera\", \"status\":1, \"height\":" + height + ", \"width\":" + width + ", \"code\":\"" + Base64.encodeToString(b, Base64.NO_WRAP) + "\"}");
        }
    }
}
