/*
 * Gathers device, network and hardware details for an Android app and returns most of them as
 * strings, logging many under one tag. Instance methods use the TelephonyManager and
 * ConnectivityManager taken in the constructor from the Activity first passed to getInstance;
 * later calls reuse that instance and ignore their argument. On API 23 and above, permission
 * checks gate the telephony and storage calls, and most failures are caught so that an empty or
 * default string comes back. getDeviceUdid builds an identifier from ANDROID_ID, then the device
 * ID, then a random UUID kept in a file on external storage, then the build serial. The static
 * methods parse files under /proc and /sys and need no instance.
 */
package brasaria.tools.android.phoneinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class DK_GetPhoneInfo {
	//本地记录文件名
	private static final String RandomUUIDFileName = "UUIDFile";
	//SD卡目录
	private static final String SD_Path = "/DCIM/data/o_our/";
	
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;
	private Activity mActivity;
	/**
	 * Lazily created shared instance; it keeps the Activity of whichever call created it.
	 */
	private static DK_GetPhoneInfo mDK_GetPhoneInfo;
	private static final String mTag = "op_android_sdk";
	/**
	 * Read by getMaxCpuFreq; holds the first core's maximum frequency.
	 */
	private static final String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	
	public DK_GetPhoneInfo(Activity act) {
		mActivity = act;
		mTelephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Only the first call's Activity is used; a later call with a different Activity still returns
	 * the original object.
	 */
	public static DK_GetPhoneInfo getInstance(Activity context) {
		if (mDK_GetPhoneInfo == null) {
			mDK_GetPhoneInfo = new DK_GetPhoneInfo(context);
		}
		return mDK_GetPhoneInfo;
	}
	
	//获取手机串号硬件标识IMEI
	public String getPhoneIMEI() {
		// Stays empty when the permission is missing or getDeviceId throws, but becomes null if
		// getDeviceId itself returns null.
		String imei = "";
		if (checkREAD_PHONEPermission()) {//6.0要动态申请权限，否则会异常
			try {
				imei = mTelephonyManager.getDeviceId();//需要android.permission.READ_PHONE_STATE权限
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(mTag, "imei == " + imei);
		return imei;
	}
	
	/**
	 * Below API 23 permissions are granted at install, so true is returned without asking; from 23
	 * on, the runtime grant is checked. The SDK level goes through getAndroidVersion as a string
	 * and is parsed back to an int.
	 */
	private boolean checkREAD_PHONEPermission() {
		if (Integer.parseInt(getAndroidVersion()) >= Build.VERSION_CODES.M) {
			if (mActivity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}else {
				return true;
			}
		}else {
			return true;
		}
	}//end method
	
	/**
	 * Same rule as the phone-state check, applied to external storage writes; getRandomUUID calls
	 * it before touching its file.
	 */
	private boolean check_WRITE_EXTERNAL_STORAGE_Permission() {
		if (Integer.parseInt(getAndroidVersion()) >= Build.VERSION_CODES.M) {
			if (mActivity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}else {
				return true;
			}
		}else {
			return true;
		}
	}//end method
	
	//获取手机MAC固件标识MAC
	public String getPhoneMAC() {
		String mac = "";
		try {
			//WIFI mac
			WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			// A usable MAC has 17 characters, as in aa:bb:cc:dd:ee:ff, and is neither all zeros
			// nor 02:00:00:00:00:00, the placeholder that newer Android versions report instead of
			// the real address.
			if (mac != null && mac.length() == 17 && !("00:00:00:00:00:00".equals(mac)) && !("02:00:00:00:00:00".equals(mac))) {

			}else {
				//从系统文件读取mac
				mac = getMacAddress();
				if (mac != null && mac.length() == 17 && !("00:00:00:00:00:00".equals(mac)) && !("02:00:00:00:00:00".equals(mac))) {
					
				}else {
					mac = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mac = "";
		}
		Log.e(mTag, "mac == " + mac);
		return mac;
	}
	
	//获取手机号码
	public String getPhoneNumber() {
		String phone = "";
		if (checkREAD_PHONEPermission()) {
			try {
				phone = mTelephonyManager.getLine1Number();//需要android.permission.READ_PHONE_STATE权限
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null and "0" are both normalised to empty, but only inside the permission branch;
			// without permission the initial empty string is returned.
			if (phone == null || "0".equals(phone)) {
				phone = "";
			}
		}
		Log.e(mTag, "phonenumber == " + phone);
		return phone;
	}
	
	//获取手机IMSI串号（不获取，始终返回空）
	public String getPhoneIMSI() {
		// Returns an empty string on every call; no telephony call is made.
		String imsi = "";
		return imsi;
	}
	
	//获取手机USERAGENT标识UA
	public String getPhoneUA() {
		String ua = "";
		try {
			// A WebView is built only to read its default user agent; any exception during
			// construction leaves ua empty.
			WebView webview = new WebView(mActivity);
			ua = webview.getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(mTag, "ua = " + ua);
		return ua;
	}
	
	//获取手机品牌厂商BRAND
	public String getPhoneBrand() {
		String brand = android.os.Build.BRAND;
		Log.e(mTag, "brand = " + brand);
		return brand;
	}
	
	//获取手机型号MODEL
	public String getPhoneModel() {
		String model = android.os.Build.MODEL;
		Log.e(mTag, "model = " + model);
		return model;
	}
	
	//获取手机Android版本号
	public String getAndroidVersion() {
		String version = String.valueOf(android.os.Build.VERSION.SDK_INT);
		return version;
	}
	
	//获取手机固件版本号
	public String getFirmwareOS() {
		String version = android.os.Build.VERSION.RELEASE;
		Log.e(mTag, "android version == " + version);
		return version;
	}
	
	@SuppressLint("NewApi")
	public String getSERIAL() {
		String serial = "";
		try {
			serial = android.os.Build.SERIAL;
		} catch (Exception e) {
			Log.e("msg", "getSERIAL is error, e == " + e);
		}
		Log.e(mTag, "serial == " + serial);
		return serial;
	}
	
	//取得手机网络运营商
	public String getSimType() {
		// "0" survives only if getSimOperator throws; otherwise whatever the call returns is
		// passed through.
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(mTag, "simtype == " + simtype);
		return simtype;
	}
	
	//获取设备类型(无通话模块返回2，否则返回1)
	public String getDeviceType() {
		// "0" means getPhoneType threw; "1" and "2" come from the radio check below.
		String type = "0";
		try {
			int phoneType = mTelephonyManager.getPhoneType();
			// PHONE_TYPE_NONE means there is no voice radio.
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				type = "2";
			}else {
				type = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}
	
	//网络状态
	public String getNetState() {
		// Codes: "0" no connection, "1" Wi-Fi, "2" mobile on a non-WAP APN, "3" mobile on a WAP
		// APN. Wi-Fi is checked first, and devices without a voice radio (type "2") check only
		// Wi-Fi.
		String type = "0";
		if (getDeviceType().equals("2")) {//无通话模块，只判断wifi
			if (WifiNetIsEnable()) {
				type = "1";
			}
		}else {
			if (WifiNetIsEnable()) {
				type = "1";//无线
			}else if (MobileNetIsEnable()) {
				if (ApnIsNet()) {
					type = "2";
				}else {
					type = "3";
				}
			}
		}
		return type;
	}//end method
	
	//判断网络是否可以用
	public boolean NetworkIsAvailable() {  // 如果网络可用返回true
		// Looks up its own ConnectivityManager instead of the field, and requires an active
		// network that is both CONNECTED and available.
		ConnectivityManager cm= (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED && network.isAvailable()) {  
			return true; 
		}else { 
			return false; 
		}
	}//end method
	
	//判断是否是手机网络
	public boolean MobileNetIsEnable() { // 如果使用手机网络,返回true
		// Reads the mobile network's state directly, whether or not it is the active network.
		NetworkInfo info  = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info.getState() == NetworkInfo.State.CONNECTED) { 
			return true; 
		}else { 
			return false; 
		}
	}//end method
	
	//判断是否是Wifi网络
	public boolean WifiNetIsEnable() { // 如果使用wifi,返回true
		NetworkInfo info  = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.getState() == NetworkInfo.State.CONNECTED) { 
			return true; 
		}else { 
			return false; 
		}
	}//end method
	
	//判断apn是否是NET
	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet() {
		boolean flag = false;
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// For mobile networks the extra info carries the APN name, lowercased below so that
		// matching ignores case.
		String apnname = info.getExtraInfo();//获取当前连接的Apn名
		if (apnname != null) {
			apnname = apnname.toLowerCase();
		}
		// No APN name (common on newer platforms) counts as a net APN.
		int index = apnname == null ? -1 : apnname.indexOf("wap");
		if (index < 0) {
			flag = true;
		}
		return flag;
	}//end method
	
	//获取设备唯一标识udid
	public String getDeviceUdid() {
		String UUID = "";
		try {
			String androidID = Secure.getString(mActivity.getContentResolver(), Secure.ANDROID_ID);//部分设备会返回相同的ANDROID_ID：9774d56d682e549c
			if(!("9774d56d682e549c".equals(androidID))) {
				// A name-based UUID from the ID's bytes, so the same ANDROID_ID always yields the
				// same UUID. A null ANDROID_ID throws here, and the catch returns an empty string.
				UUID = java.util.UUID.nameUUIDFromBytes(androidID.getBytes("UTF-8")).toString();
			}else {	
				String DeviceID = null;
				// Uses a freshly fetched TelephonyManager rather than the field.
				if (checkREAD_PHONEPermission()) {
					TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
					DeviceID = tm.getDeviceId();
				}
				
				// A non-null device ID always gives a UUID, so the serial fallback below can only
				// run after getRandomUUID.
				if(DeviceID != null) {//获取DeviceID
					UUID = java.util.UUID.nameUUIDFromBytes(DeviceID.getBytes("UTF-8")).toString();
				}else {//DeviceID为null
					//随机生成
					UUID = getRandomUUID();
				}
				
				// getRandomUUID returns empty when the storage permission is missing, storage is
				// not mounted, or the write failed; the build serial is the last source.
				if (UUID == null || "".equals(UUID)) {
					UUID = java.util.UUID.nameUUIDFromBytes(getSERIAL().getBytes("UTF-8")).toString();//最后方法获取SERIAL
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("msg", "getDeviceUdid is error, e == " + e);
		}
		return UUID;
	}//end method

	//随机生成UUID
	private String getRandomUUID(){
		String RandomUUID = "";
		if (!(check_WRITE_EXTERNAL_STORAGE_Permission())) {//表示没有权限，不能读写文件，直接返回空
			return RandomUUID;
		}
		// If the file exists and is non-empty, its content is reused as is. Otherwise a new random
		// UUID is generated and written.
		byte[] data = GetDataFromSD(RandomUUIDFileName);
		if(data != null) {//获取数据
			RandomUUID = new String(data);
		}else {//数据为空，创建UUID，保存SD卡
			RandomUUID = java.util.UUID.randomUUID().toString();
			boolean success = SaveDataToSD(RandomUUID.getBytes(), RandomUUIDFileName);
			// If the save fails, an empty string is returned so that no unsaved value is handed
			// out, since a later call would generate a different one.
			if (!success) {
				RandomUUID = "";
			}
		}
		return RandomUUID;
	}//end method
	
	/**
	 * Creates the directory and file as needed, then overwrites the whole content. Returns false
	 * when storage is not mounted or any step throws.
	 */
	private boolean SaveDataToSD(byte[] data, String FileName){
		boolean success = false;
		String SDCardPath = GetSDCardPath();
		FileOutputStream fout = null;
		if (SDCardPath != null)  {
			try {
				//设置文件夹路径
				String datafile_path = SDCardPath + SD_Path;
				File dir = new File(datafile_path);  
				//设置文件路径
				File dataFile = new File(datafile_path + FileName);
				if (!dir.exists()) {
					Log.i("msg", "create DataFilePath");
					dir.mkdirs();
				}
				if (!dataFile.exists()) {
					Log.i("msg", "create DataFilePath/" + FileName);
					dataFile.createNewFile();
				}

				fout = new FileOutputStream(dataFile);  
				fout.write(data);  
				fout.close(); 
				success = true;
			} catch (Exception e) {
				Log.i("msg", "SaveDataToSD is err,e == " + e);
			}
		}
		return success;
	}//end method
	
	/**
	 * Reads the file one byte at a time. Returns null when storage is unmounted, the file is
	 * missing (the FileNotFoundException is caught), or the file is empty.
	 */
	private byte[] GetDataFromSD(String FileName){
		byte[] data = null;
		String SDCardPath = GetSDCardPath();
		FileInputStream fis = null;
		int value = 0;
		try {
			if (SDCardPath != null)  {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				//设置文件夹路径
				String datafile_path = SDCardPath + SD_Path;
				//设置文件路径
				File dataFile = new File(datafile_path + FileName);
				fis = new FileInputStream(dataFile);
				value = fis.read();
				while(value != -1){
					bos.write(value);
					value = fis.read();
				}

				// An empty file is treated like a missing one, so getRandomUUID will write a fresh
				// UUID.
				if (bos.size() > 0) {
					data = bos.toByteArray();
				}
				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			Log.i("msg", "GetDataFromSD is err,e == " + e);
			data = null;
		}
		return data;
	}//end method
	
	private String GetSDCardPath(){
		String SDCardPath = null; 
		// Null is returned unless external storage reports MEDIA_MOUNTED; both file helpers then
		// skip their work.
		boolean SDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (SDCardExist) {
			SDCardPath = Environment.getExternalStorageDirectory().toString();
		}
		return SDCardPath;
	}//end method
	
	//获取屏幕尺寸
	public String getScreenSize() {
		String ScreenSizeStr = "";
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		int width  = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		
		// Width and height in pixels joined by '*', for example "1080*1920".
		ScreenSizeStr = String.valueOf(width)+ "*" + String.valueOf(height);
		return ScreenSizeStr;
	}
	
	@SuppressLint("DefaultLocale") 
	private String getMacAddress(){
		 String str = "";  
		 String macSerial = null;  
		 try {  
		  // Runs cat on the wlan0 address file and keeps only the first line it produces, trimmed;
		  // the loop ends at that line or at end of stream.
		  Process pp = Runtime.getRuntime().exec(  
		    "cat /sys/class/net/wlan0/address ");  
		  InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
		  LineNumberReader input = new LineNumberReader(ir);  
		  for (; null != str;) {  
		   str = input.readLine();  
		   if (str != null) {  
		    macSerial = str.trim();//去空格
		    Log.i("msg", "getMacAddress from wlan0, mac == "+ macSerial);
		    break;  
		   }  
		  }  
		  input.close();
		  pp.destroy();
		 } catch (Exception ex) {  
		  ex.printStackTrace();
		  Log.e("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		 }  
		 //mac为空或无效时从eth0读取
		 if (macSerial == null || "".equals(macSerial) || "00:00:00:00:00:00".equals(macSerial) || "02:00:00:00:00:00".equals(macSerial)) {
			try {
				// Uppercases and keeps the first 17 characters to drop the trailing newline.
				// Shorter content throws, and the wlan0 value (possibly null) is returned instead.
				macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);//截掉"\n"
				Log.i("msg", "getMacAddress from eth0, mac == "+ macSerial);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("msg", "getMacAddress from eth0, Exception ex == " + ex);
			}
		 }
		 return macSerial;  
	}

	/**
	 * Reads the whole file in 1024-character chunks.
	 */
	private String loadFileAsString(String filePath) throws java.io.IOException{
	    StringBuffer fileData = new StringBuffer(1000);
	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead=0;
	    while((numRead=reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	    }
	    reader.close();
	    return fileData.toString();
	}
	
	public static  String getTotalMemory() {
	    String memInfoPath = "/proc/meminfo";// 系统内存信息文件
	    String firstLine="";
	    Float result =0.0f;
	    DecimalFormat df = new DecimalFormat("#.00'GB'");
	    String[] arrayOfString;
	    try {
	        FileReader localFileReader = new FileReader(memInfoPath);
	        BufferedReader localBufferedReader = new BufferedReader(
	                localFileReader, 8192);
	        // The first line looks like "MemTotal: 3809340 kB"; splitting on whitespace puts the
	        // kB figure at index 1.
	        firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

	        // A null first line throws here, before the null check, and the catch returns an empty
	        // string.
	        arrayOfString = firstLine.split("\\s+");
	        localBufferedReader.close();
	        if(firstLine!=null){
	            // Converts kB to GB: 3809340 / 1024 / 1024 ≈ 3.63, formatted as "3.63GB". Values
	            // under 1 lose the leading zero, for example ".50GB".
	            result=Float.parseFloat(arrayOfString[1])/1024/1024;
	        return df.format(result);
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }
	    return "";
	}
	
	public static String getCpuName() {
		FileReader fr = null;
		BufferedReader buf = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			buf = new BufferedReader(fr);
			StringBuffer sb = new StringBuffer();
			char[] buff = new char[1024];
			int numRead = 0;
			while ((numRead = buf.read(buff)) != -1) {
				String readData = String.valueOf(buff, 0, numRead);
				sb.append(readData);
			}
			// Splitting the whole file on a colon plus whitespace makes spits[1] the text after
			// the first colon; cutting it at the newline leaves the value of the first field.
			String[] spits = sb.toString().split(":\\s+");
			String[] cpunamespits = spits[1].split("\n");
			return cpunamespits[0];// 取第一项的值作为cpu名字
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when opening or reading the file failed.
		return "";
	}
	
	public static String getMaxCpuFreq() {
		String result = "";
		Float ghz = 0.0f;
		FileReader fr = null;
		BufferedReader buf = null;
		DecimalFormat df = new DecimalFormat("#.00'GHz'");
		try {
			fr = new FileReader(kCpuInfoMaxFreqFilePath);
			buf = new BufferedReader(fr);
			String text = buf.readLine();
			if(text != null) {
				// The file holds a value in kHz: 2000000 / 1000 / 1000 formats as "2.00GHz".
				ghz = Float.parseFloat(text.trim()) / 1000 / 1000;
				result = df.format(ghz);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// 解析失败时返回空字符串
		}
		finally {
			if(fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	// Get the number of cores(cpu).
	public static int getNumCores() {
	   // Returned when listing fails; a missing directory makes listFiles return null, and the
	   // resulting exception is caught here.
	   int numCores = 1;
	   try {// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");

			// Filter to only list the devices we care about
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Matches only cpu followed by a single digit, so entries such as cpufreq and
					// cpuidle are excluded and at most ten cores (cpu0 to cpu9) are counted.
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}

			// Return the number of cores (virtual CPU devices)
			 File[] files = dir.listFiles(new CpuFilter());
			 return files.length;

		} catch (Exception e) {
			e.printStackTrace();
		}
	   return numCores;
	}
}
