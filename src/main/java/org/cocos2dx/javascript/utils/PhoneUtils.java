/*
 * Reads a device IMEI by several routes: getImei per slot on Android 8 and up, a system property
 * per slot below Android 6, and the plain TelephonyManager device ID as a last resort.
 * getPhoneImei tries slot 0, then slot 1, adds a check digit to a 14-digit result and then falls
 * back to the plain ID. The class holds no state, and each call takes a Context.
 */
package org.cocos2dx.javascript.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class PhoneUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context mContext) {
        // Returns null when there is no TelephonyManager or reading is denied; callers must allow
        // for null.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager != null ? telephonyManager.getDeviceId() : null;
        } catch (SecurityException e) {
            // Without the phone-state permission, and always from Android 10 on.
            return null;
        }
    }

    /**
     * 获取手机多个卡槽的IMEI码
     * @param context
     * @return
     */
    public static String getPhoneImei(Context context){
        // Slot 1 is tried only when slot 0 gives an empty or null value.
        String imei = getIMEI(context,0);
        if(TextUtils.isEmpty(imei)){
            imei = getIMEI(context,1);
        }
        // A 14-digit value lacks its check digit, so one is computed and added.
        if(!TextUtils.isEmpty(imei) && imei.length() == 14){
            imei = getIMEI14To15(imei);
        }
        // getIMEI(Context) returns null when there is no TelephonyManager or no right to read it,
        // so callers must handle null.
        if(TextUtils.isEmpty(imei)) {
            //如果都为空  再通过获取IMEI的方法获取
            imei = getIMEI(context);
        }
        //在一些定制机上无法获取到IMEI  返回null

        return imei;
    }

    /**
     * 14个 转 15个
     *
     * 将14位的IMEI 转换成15位的IMEI
     * @param imeiString  14位的IMEI卡号
     * @return  15位的IMEI卡号
     */
    public static String getIMEI14To15(String imeiString) {
        // Computes a Luhn check digit. For "12345678901234" the pair sums total 63, 63 % 10 is 3,
        // and 10 - 3 gives 7, so the result is "123456789012347".
        char[] imeiArray = imeiString.toCharArray();
        int resultInt = 0;
        for (int i = 0; i < imeiArray.length; i++) {
            int digit = Integer.parseInt(String.valueOf(imeiArray[i]));
            // Each pass uses two characters: the first is added as it is, and the second is
            // doubled, minus 9 when the double is 10 or more (7 gives 14, which becomes 5). An
            // even-length input is needed, and the caller passes exactly 14 digits.
            i++;
            final int temp = Integer.parseInt(String.valueOf(imeiArray[i])) * 2;
            final int doubled = temp < 10 ? temp : temp -9;
            resultInt += digit + doubled;
        }
        resultInt %= 10;
        // A remainder of 0 gives check digit 0, not 10.
        resultInt = resultInt == 0 ? 0 : 10 - resultInt ;
        return imeiString + resultInt;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @TargetApi(Build.VERSION_CODES.O)
    public static String getIMEI(Context mContext, int slotId) {
        // On API 23 to 25 neither branch runs, so "" is returned. Throwable is caught, so a
        // missing getImei or a denied read also returns "".
        String imei = "";
        try {
            if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.M){
                // 低版本通过系统属性读取
                return getIMEI(slotId);
            }else if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
                //>= android 8.0
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getImei(slotId);
            }
        } catch (Throwable e) {
            return "";
        }
        return imei;
    }

    /**
     * Reads the comma-separated ril.gsm.imei property and returns "" when it is unset or cannot be
     * read.
     */
    private static String getIMEI(int slotId) {
        String imei = "";
        try{
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String property = "ril.gsm.imei" ;
            String value = (String)(get.invoke(c, property, ""));
            if(!TextUtils.isEmpty(value)){
                String[] imeiGroup = value.split(",");
                // With "111,222", slot 1 gives "222"; slot 2 is out of range, so the whole value
                // "111,222" is returned.
                if(imeiGroup.length > slotId){
                    imei = imeiGroup[slotId];
                }else{
                    imei = value;
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return imei;
    }
}
