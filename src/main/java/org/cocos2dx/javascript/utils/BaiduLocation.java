/*
 * Drives a location lookup and reports each fix to script as JSON. initSDK stores the activity and
 * builds the LocationService; onStart then either starts location at once or requests the missing
 * permissions, after which onRequestPermissionsResult is expected to receive the outcome and
 * either start location or show a dialog offering the settings page or ending the process. While
 * registered, the shared static listener turns each BDLocation into a JSON object and sends it
 * through locationCallBack to window.BAIDUSDK_CALLBACK on the GL thread. onStop unregisters that
 * listener and stops the service.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.location.PoiRegion;
import com.melnevo.fish.location.LocationService;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initSDK must run before onStart, onStop, location or locationCallBack, which use app and
 * locationService without null checks.
 */
public class BaiduLocation {

    /**
     * Created by initSDK and public, so other code reaches the same service instance that
     * location() starts and onStop stops.
     */
    public static LocationService locationService;
    /**
     * Activity used for permission checks, dialogs, the settings intent and GL-thread posting.
     */
    private static AppActivity app;

    /**
     * 初始化百度定位
     */
    public static void initSDK(AppActivity activity) {
        Log.d("heartbeatfishoverseas", "百度定位 初始化");
        app = activity;
        locationService = new LocationService(app.getApplicationContext());
    }

    /**
     * Returns true when location may start now: always below API 23, and from API 23 only if fine
     * and coarse location are both already granted. Otherwise it requests the missing ones with
     * request code 100 and returns false, so starting is left to onRequestPermissionsResult; e.g.
     * fine denied and coarse granted requests only fine location.
     */
    private static boolean getPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // API level 低于 23(Android 6.0) 时无需动态申请权限
            return true;
        } else {
            Log.i("heartbeatfishoverseas", "检测定位权限");
            List<String> permissions = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(app.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(app.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (permissions.size() > 0) {
                // 一次申请所有缺少的定位权限
                ActivityCompat.requestPermissions(app,
                        permissions.toArray(new String[permissions.size()]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     * 定位权限申请结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Log.i("heartbeatfishoverseas", "权限" + requestCode + "  " + grantResults.length);
        // 100 matches the request code used in getPermissions, so results of other permission
        // requests are ignored here.
        if (requestCode == 100) {

            // An empty grantResults array skips the loop and leaves this true, so it is treated as
            // all granted and location starts.
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                Log.i("heartbeatfishoverseas", "定位权限已经获取到");
                // 所有权限都已获取，开始定位
                location();
            } else {
                Log.i("heartbeatfishoverseas", "定位权限没有获取到");
                // The dialog is built on the activity, since a dialog needs an activity context to
                // show.
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(app);
                normalDialog.setMessage("应用需要获取定位权限");
                normalDialog.setPositiveButton("去授权",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent();
                                // Opens this app's details page in system settings; NEW_TASK lets
                                // it start as its own task, and the two other flags keep it out of
                                // recents and off the back stack.
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + app.getPackageName()));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                app.startActivity(i);
                            }
                        });
                // No cancel listener is set, so dismissing the dialog without a button leaves
                // location unstarted and the process running.
                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 取消选择应用退出关闭应用
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                // 显示
                normalDialog.show();
            }
        }
    }

    /**
     * A single static listener instance, so location() registers and onStop unregisters the very
     * same object.
     */
    private static BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results and results of type TypeServerError (167) are dropped and never reach JS.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                return;
            }
            // Every field goes into this one object; if any put throws, the partly filled object
            // is still sent to script.
            JSONObject data = new JSONObject();

            try {
                data.put("time", location.getTime()); // 获取定位时间
                data.put("locType", location.getLocType()); // 获取定位类型
                data.put("locType description", location.getLocTypeDescription()); // 定位类型说明
                // Latitude and longitude are concatenated into strings, so script receives e.g.
                // "31.2" rather than a number, while radius and direction stay numeric.
                data.put("latitude", "" + location.getLatitude()); // 获取纬度信息
                data.put("longitude", "" + location.getLongitude()); // 获取经度信息
                data.put("radius", location.getRadius()); // 获取定位精度，默认值为0.0f
                data.put("CountryCode", location.getCountryCode()); // 获取国家码
                data.put("Province", location.getProvince()); // 获取省份
                data.put("Country", location.getCountry()); // 获取国家
                data.put("citycode", location.getCityCode()); // 获取城市编码
                data.put("city", location.getCity()); // 获取城市
                data.put("District", location.getDistrict()); // 获取区县
                data.put("Town", location.getTown()); // 获取乡镇信息
                data.put("Street", location.getStreet()); // 获取街道信息
                data.put("addr", location.getAddrStr()); // 获取地址信息
                data.put("StreetNumber", location.getStreetNumber()); // 获取门址信息
                data.put("UserIndoorState", location.getUserIndoorState()); // 获取用户设置的返回是否是室内的选项信息
                data.put("Direction", location.getDirection()); // 返回设备头部的面对的方向
                data.put("locationdescribe", location.getLocationDescribe()); // 位置语义化信息

                // Only the first POI of a non-empty list is reported; a null or empty list adds no
                // poi keys.
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    if (location.getPoiList().size() > 0) {
                        Poi poi = location.getPoiList().get(0);
                        data.put("poiName", poi.getName()); // poiname
                        data.put("poiTag", poi.getTags()); // poi tag
                    }
                }

                if (location.getPoiRegion() != null) {
                    // An empty PoiRegion entry marks that region data is present; the region's
                    // details go under separate top-level keys.
                    data.put("PoiRegion", "");
                    PoiRegion poiRegion = location.getPoiRegion();
                    data.put("DerectionDesc", poiRegion.getDerectionDesc()); // 获取POIRegion位置关系，ex:"内"
                    data.put("PoiRegionName", poiRegion.getName()); // 获取POIRegion名称，ex:"XX停车场"
                    data.put("PoiRegionTags", poiRegion.getTags());
                }

                data.put("SDKVersion", locationService.getSDKVersion());
                // The same type value appears under both "locType" and "LocType", since JSON keys
                // are case-sensitive.
                data.put("LocType", location.getLocType());
                // Only the listed types add a describe key, and only GPS or network fixes add
                // their extra fields; any other type is sent without describe.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    data.put("speed", location.getSpeed()); // 获取当前速度，单位：公里每小时
                    data.put("satellite", location.getSatelliteNumber()); // 获取当前卫星数
                    data.put("height", location.getAltitude()); // 获取海拔高度信息，单位米
                    data.put("gps status", location.getGpsAccuracyStatus()); // 获取当前GPS定位信号强度
                    data.put("describe", "gps定位成功");
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    // Network fixes carry height only when the fix reports an altitude.
                    if (location.hasAltitude()) {
                        data.put("height", location.getAltitude());
                    }
                    data.put("operationers", location.getOperators()); // 运营商信息
                    data.put("describe", "网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                    data.put("describe", "离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    data.put("describe",
                            "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    data.put("describe", "网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    data.put("describe", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("heartbeatfishoverseas", "获取到定位数据 " + data.toString());
            // 发送 传给前端的通知
            locationCallBack(data.toString());
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String err) {
            // Diagnostic messages are only logged, never forwarded to script; a locType and
            // diagnosticType pair not matched below logs just the prefix.
            super.onLocDiagnosticMessage(locType, diagnosticType, err);
            // 256 is only the initial buffer capacity; it grows as text is appended.
            StringBuffer sb = new StringBuffer(256);
            sb.append("诊断结果: ");
            if (locType == BDLocation.TypeNetWorkLocation) {
                if (diagnosticType == 1) {
                    sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                    sb.append("\n" + err);
                } else if (diagnosticType == 2) {
                    sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                    sb.append("\n" + err);
                }
            } else if (locType == BDLocation.TypeOffLineLocationFail) {
                if (diagnosticType == 3) {
                    sb.append("定位失败，请您检查您的网络状态");
                    sb.append("\n" + err);
                }
            } else if (locType == BDLocation.TypeCriteriaException) {
                if (diagnosticType == 4) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + err);
                } else if (diagnosticType == 5) {
                    sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                    sb.append(err);
                } else if (diagnosticType == 6) {
                    sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                    sb.append("\n" + err);
                } else if (diagnosticType == 7) {
                    sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                    sb.append("\n" + err);
                } else if (diagnosticType == 9) {
                    sb.append("定位失败，无法获取任何有效定位依据");
                    sb.append("\n" + err);
                }
            } else if (locType == BDLocation.TypeServerError) {
                if (diagnosticType == 8) {
                    sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                    sb.append("\n" + err);
                }
            }
            Log.d("heartbeatfishoverseas", sb.toString());
        }
    };

    /**
     * 开始获取定位
     */
    public static void location() {
        Log.i("heartbeatfishoverseas", "开始获取定位");
        // Order is listener, options, then start, so the first fix already uses the default
        // options and is delivered to mListener.
        locationService.registerListener(mListener);
        // setLocationOption is called statically on the class, given the default option object
        // from this service instance.
        LocationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    public static void onStop() {
        // Unregisters the same static listener before stopping, so no further fixes reach script.
        locationService.unregisterListener(mListener); // 注销掉监听
        locationService.stop(); // 停止定位服务
    }

    public static void onStart() {
        // When permissions are missing nothing starts here; the request made inside getPermissions
        // hands over to onRequestPermissionsResult.
        if (getPermissions()) {
            Log.i("heartbeatfishoverseas", "默认定位权限已开启");
            location();
        }
    }

    public static void locationCallBack(final String jsonStr) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // jsonStr is inserted verbatim as the script call's argument, so it must be valid
                // JSON or script text; the evaluation runs on the GL thread rather than the
                // listener's thread.
                Cocos2dxJavascriptJavaBridge
                        .evalString("window.BAIDUSDK_CALLBACK(" + jsonStr + ")");
            }

        });
    }

}
