/*
 * Collects device and network details from an Activity's system services and build constants,
 * returning each as a string and falling back to an empty string when a permission is missing or a
 * call throws. One shared instance is built from the first Activity passed to getInstance and
 * reused afterwards. Permission checks compare the SDK level from getAndroidVersion with 23, and
 * below that level access is assumed granted. The device UDID is a name-based UUID made from the
 * Android ID, or else from the device ID, or else from a random UUID kept in a file on external
 * storage, with the serial as a last resort. The MAC lookup tries WifiManager first, then the
 * wlan0 and eth0 address files.
 */
package brasaria.android.servicecode.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public class Brasaria_ServiceCode_GetPhoneInfo {
    private TelephonyManager mTelephonyManager;// 电话管理类
    private Activity mActivity;
    /**
     * Shared instance created by the first getInstance call and kept for the life of the process.
     */
    private static Brasaria_ServiceCode_GetPhoneInfo mDK_GetPhoneInfo;

    public Brasaria_ServiceCode_GetPhoneInfo(Activity act) {
        mActivity = act;
        mTelephonyManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 当前类的实例
     * 
     * @return
     */
    public static Brasaria_ServiceCode_GetPhoneInfo getInstance(Activity act) {
        // Only the first call builds the instance, so an Activity passed on any later call is
        // ignored and the first one serves every lookup.
        if (mDK_GetPhoneInfo == null) {
            mDK_GetPhoneInfo = new Brasaria_ServiceCode_GetPhoneInfo(act);
        }
        return mDK_GetPhoneInfo;
    }

    /**
     * 客户端硬件信息
     * 
     * @return
     */
    public String getPhoneIMEI() {
        // Stays empty when READ_PHONE_STATE is missing or getDeviceId throws; otherwise
        // getDeviceId's result, which may be null, is returned as is.
        String phoneIMEI = "";
        if (!checkREAD_PHONEPermission()) {
            return phoneIMEI;
        }
        try {
            phoneIMEI = mTelephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneIMEI;
    }

    private boolean checkREAD_PHONEPermission() {
        // SDK_INT is turned into a string by getAndroidVersion and parsed back here; below 23 the
        // method returns true without consulting the permission.
        if (Integer.parseInt(getAndroidVersion()) < 23) {
            return true;
        }
        return mActivity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Same level test as above, for the storage write permission used only by getRandomUUID.
     */
    private boolean check_WRITE_EXTERNAL_STORAGE_Permission() {
        if (Integer.parseInt(getAndroidVersion()) < 23) {
            return true;
        }
        return mActivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public String getPhoneMAC() {
        try {
            WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            Log.i("msg", "info.getMacAddress(), mac == "+mac);
            // A WifiManager value is accepted only when it is 17 characters, as six
            // colon-separated hex pairs such as aa:bb:cc:dd:ee:ff are, and differs from both fixed
            // addresses listed.
            if (mac != null && mac.length() == 17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac)) {
                return mac;
            }
            // Otherwise the same test is applied to the value read from the interface files; the
            // final empty string also covers a throw from getSystemService or getConnectionInfo.
            mac = getMacAddress();
            if (mac != null && mac.length() == 17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac)) {
                return mac;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public String getPhoneNumber() {// 获取电话号码
        if (!checkREAD_PHONEPermission()) {
            return "";
        }
        String mPhoneNumber = null;
        try {
            mPhoneNumber = mTelephonyManager.getLine1Number();// 获取电话号码
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both null and the literal "0" become an empty string, so callers never receive null
        // here.
        return (mPhoneNumber == null || "0".equals(mPhoneNumber)) ? ""
                : mPhoneNumber;
    }

    public String getPhoneIMSI() {
        String mIMSI = "";
        return mIMSI;
    }

    /**
     * 手机品牌
     * 
     * @return
     */
    public String getPhoneBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 手机型号
     * 
     * @return
     */
    public String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 当前版本
     * 
     * @return
     */
    public String getAndroidVersion() {
        // Decimal SDK level, e.g. "23", which the permission checks parse back into an int.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getFirmwareOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    @SuppressLint("NewApi")
    private String getSERIAL() {
        String serial = "";
        try {
            // Errors while reading the build serial are logged and leave the empty string.
            serial = Build.SERIAL;
        } catch (Exception e) {
            Log.e("msg", "getSERIAL is error, e == " + e);
        }
        return serial;
    }

    /**
     * 卡运营商类型
     * 
     * @return
     */
    public String getSimType() {
        // "0" survives only when getSimOperator throws; otherwise its result is returned
        // unchanged.
        String simtype = "0";
        try {
            simtype = mTelephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simtype;
    }

    /**
     * 当前手机唯一标识
     * 
     * @return
     */
    public String getDeviceUdid() {
        String udid = "";
        try {
            // A null Android ID makes getBytes throw below, and the catch then returns the empty
            // udid.
            final String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Any Android ID other than this one fixed value is hashed with
            // UUID.nameUUIDFromBytes, an MD5 name-based UUID, so the same ID always gives the same
            // udid.
            if (!"9774d56d682e549c".equals(androidId)) {
                udid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
            } else {
                // Without READ_PHONE_STATE the device ID is treated as null and the random stored
                // UUID is used instead.
                final String deviceId = checkREAD_PHONEPermission()
                        ? ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()
                        : null;

                if (deviceId != null) {
                    udid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8")).toString();
                } else {
                    udid = getRandomUUID();
                }
                // The random path yields an empty string when storage permission is missing or the
                // file can't be written, and then the build serial's bytes are hashed the same
                // way.
                if(udid == null || "".equals(udid)){
                    udid = UUID.nameUUIDFromBytes(getSERIAL().getBytes("UTF-8")).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("msg", "getDeviceUdid is error, e == "+e);
        }
        return udid;
    }
    /**
     * File name appended to SD_Path under the external storage root.
     */
    private static final String RandomUUIDFileName = "UUIDFile";
    private String getRandomUUID(){
        String mUUID = "";
        if(!check_WRITE_EXTERNAL_STORAGE_Permission()){
            return mUUID;
        }
        // A stored file is read first, so later calls return the same UUID; its bytes are decoded
        // with the platform default charset.
        byte[] DataFile = GetDataFromSD(RandomUUIDFileName);
        if (DataFile != null) {
            mUUID = new String(DataFile);
        }else{
            // A new UUID is returned only if it could be written; otherwise the empty string is
            // returned, so a value that was never stored is not handed out.
            mUUID = UUID.randomUUID().toString();
            if(!SaveDataToSD(mUUID.getBytes(), RandomUUIDFileName)){
                mUUID = "";
            }
        }
        return mUUID;
    }

    /**
     * Writes to storage root + SD_Path + filename, creating the directory and file first if needed
     * and replacing any earlier content; returns false when storage isn't mounted or any step
     * throws.
     */
    private boolean SaveDataToSD(byte[] data, String filename) {
        String SDCardPath = GetSDCardPath();
        if (SDCardPath == null) {
            return false;
        }
        try {
            String DataFilePath = SDCardPath + SD_Path;
            File f = new File(DataFilePath);
            File f_data = new File(DataFilePath + filename);
            if (!f.exists()) {
                Log.i("msg", "create DataFilePath");
                f.mkdirs();
            }
            if (!f_data.exists()) {
                Log.i("msg", "create DataFilePath/"+filename);
                f_data.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(f_data);
            fout.write(data);
            fout.close();
        } catch (Exception e) {
            Log.i("msg", "SaveDataToSD is err,e == " + e);
            return false;
        }
        return true;
    }

    /**
     * Reads the file a byte at a time until -1; null comes back when storage isn't mounted, the
     * file can't be opened, or it is empty, so getRandomUUID treats all three alike.
     */
    private byte[] GetDataFromSD(String filename) {
        byte[] data = null;
        String SDCardPath = GetSDCardPath();
        try {
            if (SDCardPath != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                String DataFilePath = SDCardPath + SD_Path;
                File f_data = new File(DataFilePath + filename);
                FileInputStream fis = new FileInputStream(f_data);
                int in;
                while (true) {
                    in = fis.read();
                    if (in != -1) {
                        bos.write(in);
                    } else {
                        break;
                    }
                }
                if (bos.size() > 0) {
                    data = bos.toByteArray();
                }
                bos.close();
                fis.close();
            }
        } catch (Exception e) {
            Log.i("msg", "GetDataFromSD is err,e == " + e);
            return null;
        }
        return data;
    }

    /**
     * Concatenated straight onto the storage root, so the leading and trailing slashes are needed;
     * a root of /sdcard gives /sdcard/DCIM/data/o_our/UUIDFile.
     */
    private static final String SD_Path = "/DCIM/data/o_our/";

    private String GetSDCardPath() {// 获取SD卡信息
        // Any state other than MEDIA_MOUNTED, including a read-only mount, counts as no storage
        // and yields null.
        String SDStatus = Environment.getExternalStorageState();
        boolean SDCardExist = SDStatus.equals(android.os.Environment.MEDIA_MOUNTED);
        if (SDCardExist) {
            return android.os.Environment.getExternalStorageDirectory()
                    .toString();
        }
        return null;
    }

    /**
     * 主要信息 手机的大小为： 600*800
     * 
     * @return
     */
    public String getScreenSize() {
        // Width and height of the default display in pixels, e.g. 720 by 1280 gives "720*1280".
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        int W = mDisplayMetrics.widthPixels;
        int H = mDisplayMetrics.heightPixels;
        return W + "*" + H;
    }

    @SuppressLint("DefaultLocale")
    private String getMacAddress() {
        String macSerial = null;
        String str = "";
        try {
            // Runs cat as a child process and reads its standard output line by line.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first line, trimmed, or at end of output when none arrives.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    Log.i("msg", "getMacAddress from wlan0, mac == "+macSerial);
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("msg", "getMacAddress from wlan0, Exception ex == "+ex);
        }
        // If wlan0 gave nothing or one of the two fixed addresses, the eth0 file is read,
        // upper-cased and cut to 17 characters; shorter content makes substring throw, which is
        // logged and leaves the earlier value for getPhoneMAC to reject.
        if(macSerial == null || "".equals(macSerial) ||
                "00:00:00:00:00:00".equals(macSerial) ||
                "02:00:00:00:00:00".equals(macSerial)){
            try {
                macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                Log.i("msg", "getMacAddress from eth0, mac == "+macSerial);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("msg", "getMacAddress from eth0, Exception ex == "+e);
            }
        }
        return macSerial;
    }

    // 读文本文件
    private String loadFileAsString(String filePath) throws IOException {
        // Reads the whole file in 1024-character chunks and joins them into one string.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

}
