package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import brasaria.tools.android.logs.Logs;

/**
 * description:获取设备信息
 */
@SuppressLint("DefaultLocale")
public class Brasaria_PushServer_DK_GetPhoneInfo {

	private Context	mContext;
	private static Brasaria_PushServer_DK_GetPhoneInfo mDK_GetPhoneInfo;

	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;
	
	/**
	 * Caches the telephony and connectivity managers that the getters below read from.
	 */
	public Brasaria_PushServer_DK_GetPhoneInfo(Context context){
		mContext = context;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	}
	
	/**
	 * Lazy singleton. The context from the first call is kept, and later arguments are ignored.
	 */
	public static Brasaria_PushServer_DK_GetPhoneInfo getInstance(Context context){
		if(mDK_GetPhoneInfo == null){
			mDK_GetPhoneInfo = new Brasaria_PushServer_DK_GetPhoneInfo(context);
		}
		return mDK_GetPhoneInfo;
	}
	
	/**
	 * 手机IMEI号码，不再读取，始终返回空串
	 * @ Return String
	 */
	public String getPhoneIMEI() {
        // The permission result does not change the outcome: both paths return "".
        if (!checkREAD_PHONEPermission()){
            return "";
        }
		return "";
	}

    /**
     * 获取设备SERIAL串号
     */
    @SuppressLint("NewApi")
    public String getSERIAL(){
        String Serial_Code = "";
        try {
            Serial_Code = Build.SERIAL;
        } catch (Exception e) {
            Log.e("msg", "getSERIAL is error, e == "+e);
        }
        return Serial_Code;
    }

	private boolean checkREAD_PHONEPermission(){
        int sdkVersion = 0;
        // SDK_INT goes round-trip through a string. Below API 23 (M) the permission is assumed
        // granted; from M on, the runtime READ_PHONE_STATE grant is checked.
        sdkVersion = Integer.parseInt(getAndroidVersion());
        Logs.i("msg", "checkREAD_PHONEPermission, sdkVersion == "+sdkVersion);

        return ((sdkVersion < Build.VERSION_CODES.M) || (mContext.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED));
    }

	/**   
	* 获取手机MAC地址   
	* @return   
	*/     
	public String getPhoneMAC(){
		try {
			String mac = "";
			//拿到WiFi管理器    
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			Logs.i("msg", "info.getMacAddress(), mac == "+mac);
			// Only the 17-character colon form is accepted, e.g. "aa:bb:cc:dd:ee:ff". The all-zero
			// and 02:00:00:00:00:00 placeholders fall through to the sysfs read.
			if(mac != null && mac.length() == 17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac)){
				return mac;
			}
			
			mac = getMacAddress();
			Logs.i("msg", "this.getMacAddress(), mac == "+mac);
			if(mac != null && mac.length() == 17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac)){
				return mac;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when both reads are rejected or anything throws.
		return "";
	}
	/**
	 * 获取卡上SIM号码
	 * @ Return String
	 */
	public String getPhoneNumber() {
        if (!checkREAD_PHONEPermission()){
            return "";
        }
		
        String num = null;
		try {
			num = mTelephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null or "0" from the SIM is turned into "".
		if(num == null || "0".equals(num)){
			num = "";
		}
		return num;
	}
	
	/**
	 * IMSI不再读取，始终返回空串
	 * @ Return String
	 */
	public String getPhoneIMSI() {
		return "";
	}
	
	/**
	 * 获取手机UA信息
	 * @ Return String
	 */
	public String getPhoneUA(){
		String ua = "";
		try {
			
			WebView webview;
			// A WebView is built only to read its default user agent string. If construction
			// throws, "" is returned.
			webview = new WebView(mContext);  
			WebSettings settings = webview.getSettings();  
			ua = settings.getUserAgentString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ua;
	}
	
	/**
	 * 获取手机品牌
	 * @ Return String
	 */
	public String getPhoneBrand(){
		return Build.BRAND;
	}
	
	/**
	 * 获取手机型号
	 * @ Return String
	 */
	public String getPhoneModel(){
		return Build.MODEL;
	}
	
	/**
	 * 获取手机版本
	 * @ Return String
	 */
	public String getAndroidVersion(){
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	/**
	 * 获取固件版本
	 * @ Return String
	 */
	public String getFirmwareOS(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取sim卡类型
	 * @ Return String
	 */
	public String getSimType(){
		// Stays "0" only when getSimOperator throws. Otherwise its result is returned as is,
		// possibly empty.
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simtype;
	}
	
	/**
	 * 获取设备类型（无通话功能为2，否则为1）
	 * @ Return String
	 */
	public String getDeviceType(){
		// "0" means the phone type could not be read.
		String type = "0";
		try {
			int PhoneType = mTelephonyManager.getPhoneType();
			if(PhoneType == TelephonyManager.PHONE_TYPE_NONE){
				type = "2";
			}else{
				type = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}
	/**
	 * 获取网络状态
	 * @Return String
	 */
	public String getNetState(){
		// Codes: 0 no network, 1 Wi-Fi, 2 mobile with a non-WAP APN, 3 mobile with a WAP APN.
		// Devices without telephony ("2") check Wi-Fi only.
		String state = "0";
		if (getDeviceType().equals("2")) {
			if (WifiNetIsEnable()) {
				state = "1";
			}
		}else {
			if (WifiNetIsEnable()) {
				state = "1";
			}else if (MobileNetIsEnable()) {
				if (ApnIsNet()) {
					state = "2";
				}else {
					state = "3";
				}
			}
		}
		return state;
	}
	
	/**
	 * 网络是否可用
	 */
	public boolean NetworkIsAvailable(){
		boolean able = false;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if ((network != null && network.getState() == NetworkInfo.State.CONNECTED) && network.isAvailable()) {
			able = true;
		}
		return able;
	}
	
	/**
	 * 判断移动网络是否已连接
	 */
	public boolean MobileNetIsEnable(){
		NetworkInfo.State mobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		if (mobile == NetworkInfo.State.CONNECTED) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 判断WIFI是否可用
	 * @return
	 */
	public boolean WifiNetIsEnable(){
		NetworkInfo.State wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		}else {
			return false;
		}
	}
	
	
	/**
	 * 判断接入点是否适用
	 */
	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet(){
		boolean result = false;
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String apnname = info.getExtraInfo();
		if (apnname != null) {
			apnname = apnname.toLowerCase();
		}
		// Any APN containing "wap" (case-insensitive) counts as not direct internet. A null APN
		// counts as usable.
		if (apnname != null && apnname.indexOf("wap") >= 0) {
			result = false;
		}else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取UDID
	 * 如果android_id是固定值 9774d56d682e549c，就为空
	 */
    public String getDeviceUdid() {
		String temp = "";
        String androidId = Settings.Secure.getString( mContext.getContentResolver(), Settings.Secure.ANDROID_ID );
	    try {
	    	if( !"9774d56d682e549c".equals(androidId)){
	    		// nameUUIDFromBytes gives a name-based (MD5) UUID, so the same androidId always
	    		// maps to the same UDID.
	    		temp = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
	    	}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    return temp;
    }
	
	private String getMacAddress(){
		String str = "";
        String macSerial = null;
        try{  
            // First source: the first line of the wlan0 address file, read through a shell cat and
            // trimmed.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");  
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
            LineNumberReader input = new LineNumberReader(ir);  
      
            // Stops at the first non-null line or at end of stream.
            while ((str!=null)) {  
                str = input.readLine();  
                if (str != null) {  
                    macSerial = str.trim();//去空格  
                    break;  
                }  
            }  
            input.close();
            pp.destroy();
        }catch(Exception ex){  
	        Log.i("msg", "getMacAddress from wlan0, Exception ex == "+ex);
	        ex.printStackTrace();  
        } 
        
        if(macSerial == null || "".equals(macSerial)){
        	try {
        		// Fallback: the eth0 address, uppercased and cut to its first 17 characters, which
        		// drops the trailing newline.
        		macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0,17);
        	} catch (IOException e) {
        		e.printStackTrace();
        	  	macSerial = null;
        	}
        }
       
        return macSerial;
	}
	
	/**
	 * Reads the whole file in 1024-character chunks into one string.
	 */
	private String loadFileAsString(String filePath) throws java.io.IOException{
	      StringBuffer       fileData = new StringBuffer(1000);
	      BufferedReader     reader   = new BufferedReader(new FileReader(filePath));
	      char[]             buf      = new char[1024];
	      int                numRead  = 0;
	      while((numRead = reader.read(buf)) != -1){
	          String readData = String.valueOf(buf, 0, numRead);
	          fileData.append(readData);
	      }
	      reader.close();
	      return fileData.toString();
	  }
}
