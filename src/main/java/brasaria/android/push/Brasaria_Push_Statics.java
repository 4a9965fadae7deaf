/*
 * Gathers the shared values that push logging and request headers need. parseLocalData reads
 * single keys from the brasaria.cfg asset. SendPushLog loads the service, channel, device group
 * and locale IDs into static fields on first use, copies them into the entry model's
 * localInitData, then builds a map of user, role and message fields for the statistics logger.
 * initMapPhoneInfo fills the shared phone-info map, and getHeader joins that map, preferences and
 * the entry model's user, game and init data into one header map, with empty values turned into
 * "0" by getHeaderValue. initMapPhoneInfo has to run before getHeader, which reads the map without
 * a null check.
 */
package brasaria.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import brasaria.android.PushServer.Brasaria_PushServer_DK_GetPhoneInfo;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Push_Statics {
	
	/**
	 * Fixed identifier strings, one per push channel name; nothing here parses them, and
	 * SendPushLog copies whatever pushChannelID it is given into the log unchanged.
	 */
	public static final String PushChannelID_Brasaria = "210143010014000051014300";
	public static final String PushChannelID_Xg = "210333000314000051014300";
	public static final String PushChannelID_360 = "210210000314000051014300";
	public static final String PushChannelID_Google = "210339000214000051014300";
	
	/**
	 * Log type codes for SendPushLog: 70001 gives the event name "msg-push"; any other number,
	 * 70002 included, gives "msg-click".
	 */
	public static final int PushLogType_push = 70001;
	public static final int PushLogType_click = 70002;

	/**
	 * Config values that SendPushLog loads together from brasaria.cfg while ServiceId is still
	 * unset, then reuses for later logs.
	 */
	private static String ServiceId = null;
	private static String ChannelId = null;
	private static String DeviceGroupId = null;
	private static String LocaleId = null;


	/**
	 * description:解析渠道相关数据 
	 */
	public static String parseLocalData(Context con,String key) {
		 
		String property = null;
		
        // Reads one key from the brasaria.cfg asset. The result is never null or empty: a missing
        // key, a missing file or a read failure all end as "0" through getHeaderValue.
        Properties props = new Properties();
        
        try (InputStream in = new BufferedInputStream (con.getAssets().open("brasaria.cfg"))) {
           props.load(in);
           property = getPropertyString(props, key);
        }
        catch (Exception e) {
        	e.printStackTrace();
        	Logs.e("info", "parseLocalData, e == " + e);
        }
        
        property = Brasaria_Push_Statics.getHeaderValue(property);
        return property;
	}
	
	/**
	 * Properties.load(InputStream) reads the file as ISO-8859-1, so a three-byte UTF-8 character
	 * arrives as three separate chars; encoding them back to ISO-8859-1 bytes and decoding those
	 * as UTF-8 restores the one character, while plain ASCII values pass through unchanged.
	 */
	private static String getPropertyString(Properties props,String key) {

		String property = props.getProperty(key);
		
		// A missing key makes property null, so getBytes throws; the catch leaves null in place,
		// and parseLocalData then turns it into "0".
		try {
			/*
			 *  UTF-8编码的字符串占用 1-4个字节
			 *  ASCII 编码的字符串占用 1个字节
			 *  ISO_8859_1 编码的字符串占用 1个字节
			 */
        	property = new String(property.getBytes("ISO-8859-1"),"UTF-8");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
		
        return property;
	}
	
	
	/**
	 * Whole seconds since the epoch; the integer division drops the remainder, so 12,999 ms gives
	 * 12.
	 */
	public static long getCurrentTime(){
		 return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Builds one push or click log entry and hands it to the statistics logger. Absent user, role
	 * or init data are sent as "0". If any step inside the try throws, the map keeps the fields
	 * put so far and is still saved below.
	 */
	public static void SendPushLog(Context con,int type,String pushChannelID,String msgID,
			String status,String ordertype,String orderInfo,String avoid_disturbing){

		HashMap<String, Object> logVal = new HashMap<String, Object>();
		try {
			
			// The first call loads the four IDs plus the statistics URL and publishes them in
			// localInitData, where getHeader reads oService, oChannel, deviceGroupId and localeId;
			// later calls reuse the static fields.
			if(Brasaria_Statics.IsNull(ServiceId)){
				ServiceId = parseLocalData(con, "serviceId");
				ChannelId = parseLocalData(con, "channelId");
				DeviceGroupId = parseLocalData(con, "deviceGroupId");
				LocaleId = parseLocalData(con, "localeId");
				
				 //服务器地址。
				 String statisticsUrl = parseLocalData(con, "initStatisticsUrl");
				 
				 Brasaria_Entry_Model.getInstance().localInitData.serviceId = ServiceId;
				 Brasaria_Entry_Model.getInstance().localInitData.channelId  = ChannelId;
				 Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId  = DeviceGroupId;
				 Brasaria_Entry_Model.getInstance().localInitData.localeId = LocaleId;
			     Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl = statisticsUrl;
			}
			
			// platformId and msgDeviceGrpId both carry the same device group ID.
			logVal.put("platformId", DeviceGroupId);
			
			if(Brasaria_Entry_Model.getInstance().userInfo!=null){
				logVal.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				logVal.put("accountName", Brasaria_Entry_Model.getInstance().userInfo.getUserName());
			}else{
				logVal.put("uid", "0");
				logVal.put("accountName", "0");
			}
			
			if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
				logVal.put("roleId", Brasaria_Push_Statics.getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				logVal.put("roleName", Brasaria_Push_Statics.getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else{
				logVal.put("roleId", "0");
				logVal.put("roleName", "0");
			}
			
			if(Brasaria_Entry_Model.getInstance().netInitData!=null){
				logVal.put("ucenterUrl",Brasaria_Entry_Model.getInstance().netInitData.getUser_url());
			}else{
				logVal.put("ucenterUrl","0");
			}
			logVal.put("time",Brasaria_Statics.getTimeDate());
			logVal.put("messageid",msgID);
			logVal.put("status", status);
			logVal.put("orderType", ordertype);
			logVal.put("orderInfo", orderInfo);
			logVal.put("avoid_disturbing", avoid_disturbing);
			logVal.put("msgServiceId",ServiceId);
			logVal.put("msgChannelId",ChannelId);
			logVal.put("msgDeviceGrpId",DeviceGroupId);
			logVal.put("msgLocaleId", LocaleId);
			logVal.put("pushChannelID", pushChannelID);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("info", "SendPushLog e="+e);
		}

		 // The type number is also the log ID string, so 70001 is saved as "70001" with event
		 // "msg-push".
		 Brasaria_Statistics_Entry.getInstance().saveGameLog(String.valueOf(type),type==Brasaria_Push_Statics.PushLogType_push?"msg-push":"msg-click",
				 logVal,con);
	}

	/**
	 * Fills the shared phone-info map that getHeader reads. Each call overwrites the same keys, so
	 * calling again refreshes them. No p_info_screensize entry is set here, so getHeader sends "0"
	 * for it unless other code sets it.
	 */
	public static void initMapPhoneInfo(Context context) {

		if (Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		}
		// A MAC stored in preferences under Brasaria_Mac takes priority over the device value; an
		// empty or absent one falls back to getPhoneMAC.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	String mac = sharedPreferences.getString("Brasaria_Mac", "");


		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_serial", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getSERIAL());
		if(mac!=null&&!mac.equals(""))
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", mac);
		else
			Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneMAC());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getPhoneNumber());
		
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid", Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getDeviceUdid());

	}
	
	/**
	 * Builds the request header map from preferences, the phone-info map and the entry model. Most
	 * values pass through getHeaderValue, so a null or empty field is sent as "0" rather than left
	 * out.
	 */
	public static HashMap<String, String> getHeader(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Missing game or resource versions default to "-", which getHeaderValue keeps because it
    	// is not empty, so version can end in "|-|-".
    	String GameVersion = sharedPreferences.getString("game_version", "-");
    	String GameResVersion = sharedPreferences.getString("gameres_version", "-");
    	String init_sessionId = sharedPreferences.getString("init_sessionId", "0");

    	
    	//获取当前网络类型
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	
    	// With no active network, getActiveNetworkInfo returns null and getType throws; the catch
    	// leaves 0, which is also the value of ConnectivityManager.TYPE_MOBILE.
    	int networkSubType = 0;
    	try{
    		networkSubType = info.getType();
    	}catch (Exception e) {
	
    	}
		HashMap<String, String> map = new HashMap<String, String>();
        // Pipe-joined device string: a leading 0, then model, OS, screen size, UDID, SIM type,
        // base64 phone number and brand, each empty part sent as 0.
        String oUa = "0|" + getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_model")) + 
        				"|" + getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_os")) +
        				"|" + getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize"))	+ 
        				"|" +  getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid"))+
        				"|" +  getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_simtype"))+
        				"|" +  getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")))+
        				"|" +  getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_brand"));
        
        map.put("oUa", oUa);
        
        String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|" + getHeaderValue(GameVersion)+"|"+getHeaderValue(GameResVersion);
        map.put("version",version);
        
        map.put("oService", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
        
        map.put("oChannel", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));
        
        map.put("opid", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.opid));
        
        // The MAC followed by two fixed 0 slots.
        String device = getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")) + "|0|0";
                
        map.put("device", device);
        		
		// All five user fields are base64 encoded before the empty check.
		// Without a user, all five keys are still sent as "0".
		if(Brasaria_Entry_Model.getInstance().userInfo!=null){
        	map.put("oUser", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
        	map.put("oToken", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())));
        	map.put("userName", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserName())));
        	map.put("userEmail", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserEmail())));
			map.put("userPhone", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPhone())));
        }else{
        	map.put("oUser", "0");
        	map.put("oToken", "0");
        	map.put("userName", "0");
			map.put("userPhone", "0");
        	map.put("userEmail", "0");
        }
        
		if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
			map.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
			
			map.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		}else{
			map.put("oRole", "0");
			map.put("oServer", "0");
		}

		map.put("actionId","0");
        
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		
		map.put("deviceGroupId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		
		map.put("localeId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		
		map.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
		
		map.put("deviceSerial", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_serial")));
		
		// Prefers the session ID from the live init data; otherwise falls back to the stored
		// init_sessionId, which defaults to "0".
		if(Brasaria_Entry_Model.getInstance().netInitData!=null){
			map.put("sessionId", getHeaderValue(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));
		}else{
			map.put("sessionId", getHeaderValue(init_sessionId));
		}
		
		 map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_ua")));
		 

		 map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_ua")));
		 map.put("deviceUniqueID", Brasaria_Push_Statics.getHeaderValue(Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(context)));
		 map.put("deviceIDFV", "0");
		 map.put("workNetType", Brasaria_Statics.getHeaderValue(Brasaria_PushServer_DK_GetPhoneInfo.getInstance(context).getDeviceType()));
		 // The connection type number read above, for example 1 for ConnectivityManager.TYPE_WIFI,
		 // or 0 when no network was found.
		 map.put("networkSubType", String.valueOf(networkSubType));
    	 map.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		return map;
	}
	
	/**
	 * Null or zero-length becomes "0"; anything else, whitespace included, is returned as is.
	 */
	public static String getHeaderValue(String value){
		
		return TextUtils.isEmpty(value) ? "0" : value;
	}

}
