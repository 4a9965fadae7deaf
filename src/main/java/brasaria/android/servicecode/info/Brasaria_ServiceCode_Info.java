/*
 * Gathers device details from the shared GetPhoneInfo instance into a static map keyed by names
 * that start with "p_info_", and offers small helpers for the app version, emptiness tests, Base64
 * encoding and pipe-separated values. setPhoneInfo fills most keys on the calling thread and
 * starts a background thread that adds the advertising ID later, so the map can lack that key
 * right after the call returns. The first lookup builds the GetPhoneInfo instance from
 * Brasaria_ServiceCode_Entry_Model.mActivity, so that field needs an Activity before setPhoneInfo
 * first runs.
 */
package brasaria.android.servicecode.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;
import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_ServiceCode_Info {

    public static final String VER = "4.0.0";

    public static boolean IsNull(String msg) {
        // Both null and "" count as empty; a string of spaces does not.
        return msg == null || "".equals(msg);
    }

    /**
     * versionName of this app's own package; stays empty when the lookup throws.
     */
    public static String getAppVersion(Context mContext) {
        String version = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static String base64encode(String str) {
        try {
            if (str == null) {
                return null;
            }
            // Bytes in the platform default charset are Base64-encoded, then URL-encoded so '+',
            // '/' and '=' survive in a URL, e.g. "hi" becomes "aGk=" and then "aGk%3D"; null input
            // or any failure returns null.
            return URLEncoder.encode(
                    (new String(
                            Base64.encodeBase64(str.getBytes()))),
                    "UTF-8");
        } catch (Exception e) {
            Logs.i("info",
                    "" + str + " base64encode is err, e == " + e);
        }
        return null;
    }

    /**
     * Prefix shared by every key of mMapPhoneInfo.
     */
    public static final String mPhoneInfoBaseSign = "p_info_";

    /**
     * IMEI(唯一编码)
     */
    public static final String mPhoneInfo_IMEI = mPhoneInfoBaseSign + "imei";

    /**
     * 广告id
     */
    public static final String mPhoneInfo_UserAdvID = mPhoneInfoBaseSign + "UserAdvId";

    /**
     * 设备型号
     */
    public static final String mPhoneInfo_PhoneModel = mPhoneInfoBaseSign
            + "model";

    /**
     * 系统版本
     */
    public static final String mPhoneInfo_FirmwareOS = mPhoneInfoBaseSign
            + "os";

    /**
     * 当前手机唯一标识
     */
    public static final String mPhoneInfo_UdId = mPhoneInfoBaseSign + "udid";

    /**
     * 分辨率
     */
    public static final String mPhoneInfo_ScreenSize = mPhoneInfoBaseSign
            + "screensize";

    /**
     * 手机品牌
     */
    public static final String mPhoneInfo_PhoneBrand = mPhoneInfoBaseSign
            + "brand";

    /**
     * 当前版本
     */
    public static final String mPhoneInfo_AndroidVersion = mPhoneInfoBaseSign
            + "androidversion";

    /**
     * Key for the SIM operator string from getSimType.
     */
    public static final String mPhoneInfo_SimType = mPhoneInfoBaseSign
            + "simtype";

    /**
     * 设备类型
     */
    public static final String mPhoneInfo_DeviceType = mPhoneInfoBaseSign
            + "devicetype";

    /**
     * MAC地址
     */
    public static final String mPhoneInfo_MAC = mPhoneInfoBaseSign + "mac";

    /**
     * 手机电话号码
     */
    public static final String mPhoneInfo_PhoneNumber = mPhoneInfoBaseSign
            + "number";

    /**
     * 当前手机网络类型
     */
    public static final String mPhoneInfo_NetState = mPhoneInfoBaseSign
            + "netstate";

    /**
     * Created on the first setPhoneInfo call and reused, so each call overwrites the same keys
     * rather than starting empty.
     */
    public static HashMap<String, String> mMapPhoneInfo;

    public static void setPhoneInfo() {

        // kept across calls: the advertising id arrives from the thread below after this call's code is built
        if (mMapPhoneInfo == null) {
            mMapPhoneInfo = new HashMap<String, String>();
        }
        // Every getInstance call returns the same object, so all values come from the Activity it
        // was first built with.
        mMapPhoneInfo.put(mPhoneInfo_MAC,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneMAC());
        mMapPhoneInfo.put(
                mPhoneInfo_PhoneModel,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneModel());
        mMapPhoneInfo.put(
                mPhoneInfo_FirmwareOS,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getFirmwareOS());
        mMapPhoneInfo.put(
                mPhoneInfo_ScreenSize,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getScreenSize());
        mMapPhoneInfo.put(
                mPhoneInfo_UdId,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getDeviceUdid());
        mMapPhoneInfo.put(
                mPhoneInfo_PhoneBrand,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneBrand());
        mMapPhoneInfo.put(
                mPhoneInfo_SimType,
                Brasaria_ServiceCode_GetPhoneInfo.getInstance(Brasaria_ServiceCode_Entry_Model.mActivity).getSimType());
        mMapPhoneInfo
                .put(mPhoneInfo_IMEI,
                        Brasaria_ServiceCode_GetPhoneInfo.getInstance(
                                Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneIMEI());
        mMapPhoneInfo
                .put(mPhoneInfo_PhoneNumber,
                        Brasaria_ServiceCode_GetPhoneInfo.getInstance(
                                Brasaria_ServiceCode_Entry_Model.mActivity).getPhoneNumber());

        // The advertising ID is fetched off the calling thread and written into the shared map
        // when it arrives; any exception, including a null AdInfo, is printed and leaves the key
        // unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Brasaria_AdvertisingIdClient.AdInfo adInfo =
                            Brasaria_AdvertisingIdClient.getAdvertisingIdInfo(Brasaria_ServiceCode_Entry_Model.mActivity);

                    final String advertisingId = adInfo.getId();
                    mMapPhoneInfo.put(mPhoneInfo_UserAdvID, advertisingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getValue(String value) {
        // A non-empty value gets "|" appended and a null or empty one becomes "-|", so joined
        // fields keep their positions, e.g. "abc" then null gives "abc|-|".
        return !TextUtils.isEmpty(value) ? value + "|" : "-|";
    }
}
