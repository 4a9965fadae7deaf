/*
 * Holds the SDK's shared state in one lazily created instance: settings read from an asset file,
 * server init data, game, user, update and charge info, and a prop lookup table. parseLocalData
 * and initMapPhoneInfo both read through the static mActivity, so that field has to be set before
 * either runs. initMapPhoneInfo fills the static phone-info map, and getNetSourceInfo later joins
 * it into a pipe-separated string. getRequestParams builds a JSON request for init or upgrade and
 * encrypts it with the shared key through the native bridge. praseProps rebuilds the prop table
 * from a server response, and getPropInfo reads from it.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UpdateInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

/**
 * 主要负责数据存储的单例
 *
 */
public class Brasaria_Entry_Model {

	//LocalInitData==从assets/brasaria.cfg获取
	public LocalInitData localInitData =new LocalInitData();
	
	//NetInitData==从服务器获取
	public NetInitData netInitData;
	
	//游戏本身信息
	public GameInfo mGameInfo;
	
	//访问服务器需要初始化列表数据
	public Brasaria_Init_Net mBrasaria_Init_Net;
	
	//用户信息记录在这里面
	public Brasaria_UserInfo userInfo;
	
	//游戏版本更新信息
	public Brasaria_UpdateInfo mUpdateInfo;
	
	//充值信息
	public ChargeInfo mChargeInfo;
	
	//账号心跳
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;
	
	/**
	 * Keyed by propId and rebuilt only by praseProps; when two props share an id, the later one
	 * replaces the earlier.
	 */
	private HashMap<String, PropInfo> propsMap = new HashMap<String, PropInfo>();
	
	
	/**
	 * Static, so every caller shares one activity for asset access, resource strings, device
	 * queries and toasts.
	 */
	public static Activity mActivity;
	 
	private static Brasaria_Entry_Model mBrasaria_Entry_Model;
	private Brasaria_Entry_Model() {
	}
	/**
	 * The second null check inside the lock stops two threads that both passed the outer check
	 * from each creating an instance.
	 */
	public static Brasaria_Entry_Model getInstance() {
		if (mBrasaria_Entry_Model == null) {
	    	synchronized (Brasaria_Entry_Model.class) {
	 	    	if (mBrasaria_Entry_Model == null) {
	 	    		mBrasaria_Entry_Model = new Brasaria_Entry_Model();
	 	    	}
	    	}
	    }
		
		return mBrasaria_Entry_Model;
	}
	
	//用于乱码
	public static String getPropertyString(Properties props, String key){
		String p = props.getProperty(key);
		try{
			// Properties.load reads the file as ISO-8859-1, so UTF-8 text arrives as one char per
			// byte; encoding back to ISO-8859-1 recovers the raw bytes, which are then decoded as
			// UTF-8. A missing key makes getBytes throw, which is caught, and null is returned.
			p = new String(p.getBytes("ISO-8859-1"), "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return p;
	}
	
	//获取本地配置数据
	public void parseLocalData() {
		Properties props = new Properties();
		try {
			// Reads brasaria.cfg from the app's assets through mActivity.
			InputStream in = new BufferedInputStream(mActivity.getAssets()
					.open("brasaria.cfg"));
			props.load(in);
			in.close();
			String initurl = getPropertyString(props, "initUrl");
			if(!Brasaria_Statics.IsNull(initurl)){
				// split takes a regex, so the pipe is escaped; "a|b" gives two URLs. When the
				// value is flagged by IsNull, initUrl keeps its previous value.
				localInitData.initUrl = initurl.split("\\|");
			}
			localInitData.serviceId = getPropertyString(props, "serviceId");
			// A channel from getChannel takes priority; the config's channelId is read only when
			// getChannel's result is flagged by IsNull.
			localInitData.channelId = Brasaria_Statics.getChannel(mActivity);
			
			if(Brasaria_Statics.IsNull(localInitData.channelId)){
				localInitData.channelId = getPropertyString(props, "channelId");
			}
			localInitData.deviceGroupId = getPropertyString(props, "deviceGroupId");
			localInitData.localeId = getPropertyString(props, "localeId");
			localInitData.statisticsUrl = getPropertyString(props, "initStatisticsUrl");
			localInitData.gscUrl = getPropertyString(props, "initGscUrl");
			localInitData.opid = getPropertyString(props, "opid");
			
		} catch (Exception e) {
			// Any failure here, such as a missing asset, keeps the fields assigned before it and
			// shows a config-error toast.
			e.printStackTrace();
			Logs.e("info", "parseLocalData, e == " + e);
			Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity,"brasaria_tip_cfgerror"), Toast.LENGTH_LONG);
		}
	}
	
	//访问服务器初始化用到的配置数据
	public class LocalInitData {
		public String[] initUrl;
		public String serviceId;
		public String channelId;
		public String deviceGroupId;
		public String localeId;
		
		public String statisticsUrl;
		public String gscUrl;
		public String opid;
		
		public String toString(){
			return "serviceId = " + serviceId + ";channelId = " + channelId
				 + ";deviceGroupId = " + deviceGroupId + ";localeId = " + localeId + ";initUrl len = " + initUrl.length;
		}
	}
	
	//从服务器获取的数据，返回后直接解析
	public boolean parseNetInitData(String response)
	{
		Logs.i("info", "start parseNetInitData response = " + response);
		// netInitData is never created in this class, so it has to be assigned before this call.
		return netInitData.praseToBaseInfo(response);
	}
	
	/**
	 * Method codes accepted by getRequestParams.
	 */
	public interface METHODS{
		int INIT   = 0;
		int UPDATE = 1;
	}
	
	public String getNetSourceInfo()
	{
		Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo = " +  Brasaria_Statics.mMapPhoneInfo);
		// Fixed slot order: mac, two "-" slots, model, os, screen size, udid, brand, imsi, literal
		// 0, SDK version, game version, resource version, imei. Needs mGameInfo and a map filled
		// by initMapPhoneInfo.
		String SourceInfo =  StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"))+ "|" +
				"-" + "|" + "-" + "|" +
				StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_model")) + "|" +
				StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_os")) + "|" +
				StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_screensize")) + "|" +
				StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_udid")) + "|" +
				StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_brand")) + "|" +
				StringTransformation( Brasaria_Statics.mMapPhoneInfo.get("p_info_imsi")) +  "|0"+ "|" +
				StringTransformation(Brasaria_Statics.SDKVER) + "|" +
				StringTransformation(mGameInfo.getGameVersion()) + "|" +
				StringTransformation(mGameInfo.getGameResVersion())+ "|" +
				StringTransformation(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"));
				return SourceInfo;
	}
	
	
	private String StringTransformation(String str) {
		// Any value IsNull flags becomes "-", so each slot keeps a placeholder and later fields
		// don't shift position.
		return Brasaria_Statics.IsNull(str) ? "-" : str;
		
	}
	//获取请求参数
	public String getRequestParams(int method, Bundle bundle)
	{
		String params = null;
		JSONObject jObject = null;
		switch (method) {
		case METHODS.INIT:
			 jObject = new JSONObject();
			try {
				jObject.put("service", "palm.platform.ucenter.init");
				// The four ids are joined with no separator; serviceId "10", channelId "2",
				// deviceGroupId "3" and localeId "4" give "10234", and a null field appends
				// "null".
				String pcode = localInitData.serviceId+localInitData.channelId+localInitData.deviceGroupId+localInitData.localeId;
				jObject.put("pCode", pcode);
				jObject.put("netSourceInfo", getNetSourceInfo());
				jObject.put("netSource", "1");
				jObject.put("userType", "");
				
				
				Logs.i("info", "netinit req params == " + jObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Encryption runs even after a failed put, so the object is sent with whatever fields
			// were added.
			params = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
			break;
		case METHODS.UPDATE:
			 jObject = new JSONObject();
			try {
				jObject.put("service", "palm.platform.ucenter.sdkUpgrade");
				// The session id comes from the server init data, so an update request depends on
				// an earlier init response.
				jObject.put("sessionId", getInstance().netInitData.getSessionId());
				jObject.put("gameVersion", mGameInfo.getGameVersion());
				Logs.i("info","check update params:"+jObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
            params = brasaria_android_SdkJni.EncryptToDESFromKey(jObject.toString(), Brasaria_Statics.SecretKey);
			break;
		
		// Any other method code leaves params null.
		default:
			break;
		}
		
		return params;
	}
	
	public void praseProps(JSONObject response)
	{
		// Cleared first, so a missing or empty "props" array leaves an empty table rather than
		// stale entries.
		propsMap.clear();
		try {
			JSONArray propsArray = response.getJSONArray("props");
			int size = propsArray.length();
			
			if(size > 0) {
				ArrayList<PropInfo> result = new ArrayList<PropInfo>();
				for(int i=0; i<size; i++) {
					PropInfo info = PropInfo.praseToPropInfo(propsArray.getJSONObject(i));
					// Entries that praseToPropInfo returns as null are skipped.
					if(info != null) {
						result.add(info);
						propsMap.put(info.propId, info);
					}
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//通过道具ID返回道具信息
	public PropInfo getPropInfo(String propId) {
		Logs.i("info", "propsMap, Size == " + this.propsMap.size() + ", propId = " + propId);
		return propsMap.get(propId);
	}
	
	//判断是否登陆ok
	public boolean isLogin() {
		// Counts as logged in only when userInfo has a non-null, non-empty user id; userInfo must
		// already be set.
		if((userInfo.getUserID() == null) || ("".equals(userInfo.getUserID()))) {
			return false;
		}else {
			return true;
		}
	}
	
	//收集设备信息，广告ID在后台线程中获取
	public void initMapPhoneInfo()
	{
		// Each call replaces the whole map, dropping any earlier entries.
		Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		
		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion", DK_GetPhoneInfo.getInstance( mActivity).getAndroidVersion());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype", DK_GetPhoneInfo.getInstance( mActivity).getDeviceType());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_os", DK_GetPhoneInfo.getInstance( mActivity).getFirmwareOS());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_imei", DK_GetPhoneInfo.getInstance( mActivity).getPhoneIMEI()); 
        Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi", DK_GetPhoneInfo.getInstance( mActivity).getPhoneIMSI());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", DK_GetPhoneInfo.getInstance( mActivity).getPhoneMAC());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_brand", DK_GetPhoneInfo.getInstance( mActivity).getPhoneBrand());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_model", DK_GetPhoneInfo.getInstance( mActivity).getPhoneModel());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype", DK_GetPhoneInfo.getInstance( mActivity).getSimType());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_ua", DK_GetPhoneInfo.getInstance( mActivity).getPhoneUA());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_number", DK_GetPhoneInfo.getInstance( mActivity).getPhoneNumber());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_udid", DK_GetPhoneInfo.getInstance( mActivity).getDeviceUdid());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_screensize", DK_GetPhoneInfo.getInstance( mActivity).getScreenSize());
        Brasaria_Statics.mMapPhoneInfo.put("p_info_serial",DK_GetPhoneInfo.getInstance(mActivity).getSERIAL());
        
      
		// The advertising id is fetched on a separate thread, so p_info_UserAdvId appears in the
		// map only after this finishes and is never added if the lookup throws.
		new Thread(new Runnable(){
			public void run(){
				try {
					Brasaria_AdvertisingIdClient.AdInfo adInfo = Brasaria_AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					String advertisingId = adInfo.getId();
					Logs.i("info", "advertisingId" + advertisingId );
					Brasaria_Statics.mMapPhoneInfo.put("p_info_UserAdvId", advertisingId);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();  
		
	}
}
