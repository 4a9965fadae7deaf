/*
 * Builds a service code: a single string joined from config ids, device details and version
 * values, then base64-encoded. getInstance records the Activity in the model.
 * Brasaria_getServiceCode then stores the resource and app versions, fills the phone-info map and
 * parses the local config, in that order, so that getScode finds every value it reads already in
 * place.
 */
package brasaria.android.servicecode.entry;

import android.app.Activity;

import java.lang.reflect.Field;

import brasaria.android.servicecode.info.Brasaria_ServiceCode_Info;
import brasaria.tools.android.logs.Logs;

public class Brasaria_ServiceCode_Entry {
	
	/** 唯一静态接口 */
	private static Brasaria_ServiceCode_Entry mBrasaria_Service_Entry;
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private Brasaria_ServiceCode_Entry(){}
	
	/**
	 * <b>获取Ourpalm_ServiceCode_Entry单例对象.</b>
	 * 
	 * @param act
	 *            当前Activity
	 * @return instance 类Ourpalm_ServiceCode_Entry实例
	 */

	public static Brasaria_ServiceCode_Entry getInstance(Activity act){
		// Updated on every call, even when the instance already exists; parseLocalData and the
		// app-version lookup read this static activity.
		Brasaria_ServiceCode_Entry_Model.mActivity = act;
		// The instance is created once, with a second null check made under the class lock.
		if (mBrasaria_Service_Entry == null) {
			synchronized (Brasaria_ServiceCode_Entry.class) {
				if (mBrasaria_Service_Entry == null) {
					mBrasaria_Service_Entry = new Brasaria_ServiceCode_Entry();
				}
			}
		}
		return mBrasaria_Service_Entry;
	}
	
	public void SetLogs(boolean log){
		Logs.isShowLog = log;
	}
	
	/**
	 * 获取设备码的方法
	 * @param gameResVer 游戏资源版本
	 */
	public String Brasaria_getServiceCode(String gameResVer) {
		// These steps must run before getScode, which reads the versions, the phone-info map and
		// localInitData that they fill.
		Brasaria_ServiceCode_Entry_Model.getInstance().setGameResVersion(gameResVer);
		String ver = Brasaria_ServiceCode_Info.getAppVersion(Brasaria_ServiceCode_Entry_Model.mActivity);
		Brasaria_ServiceCode_Entry_Model.getInstance().setGameVersion(ver);
		Brasaria_ServiceCode_Info.setPhoneInfo();												
		Brasaria_ServiceCode_Entry_Model.getInstance().parseLocalData();			
		return getScode();
	}
	
	private String getScode(){
		// pCode is the four config ids joined with no separator, for example "1","2","3","4"
		// giving "1234".
		String pCode = Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Entry_Model.getInstance().localInitData.toString());
		String devicePlatformId = Brasaria_ServiceCode_Info.getValue("0");
		String idfa = Brasaria_ServiceCode_Info.getValue("-");
		String deviceUniqueId = Brasaria_ServiceCode_Info.getValue("-");
		String gameVersion = Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Entry_Model.getInstance().getGameVersion());
		String resVersion = Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Entry_Model.getInstance().getGameResVersion());
		String baseSdkVersion = Brasaria_ServiceCode_Info.getValue(getBaseSdkVersion());
		// An empty or null VER is replaced by "-".
		String sdkVersion = Brasaria_ServiceCode_Info.VER;
		if(Brasaria_ServiceCode_Info.IsNull(sdkVersion)){
			sdkVersion = "-";
		}
		// All parts are appended with no separator, so the code depends on the exact order of
		// these appends.
		String tempRet = new StringBuilder(String.valueOf(pCode.trim()))
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_MAC)).trim())
				.append(idfa)
				.append(deviceUniqueId)
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_PhoneModel)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_FirmwareOS)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_ScreenSize)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_UdId)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_PhoneBrand)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_SimType)).trim())
				.append(devicePlatformId)
				.append(baseSdkVersion)
				.append(gameVersion)
				.append(resVersion)
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_IMEI)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_UserAdvID)).trim())
				.append(Brasaria_ServiceCode_Info.getValue(Brasaria_ServiceCode_Info.mMapPhoneInfo.get(Brasaria_ServiceCode_Info.mPhoneInfo_PhoneNumber)))
				.append(sdkVersion).toString();
		
		Logs.i("info"," Brasaria service code ="+tempRet);
		// The base64 form of the joined string is what the caller receives.
		String ret = Brasaria_ServiceCode_Info.base64encode(tempRet);
		Logs.i("info"," Brasaria service base 64code len ="+ret.length()+",code ="+ret);
		return ret;
	}
	
	
	/**
	 * Reads the public static SDKVER through reflection, so this package needs no compile-time
	 * reference to the pay package. If the class or field is absent, or any other exception
	 * occurs, the result is "". For a static field the argument to get is ignored.
	 */
	private String getBaseSdkVersion(){
		String ret = "";
		try{
			Class baseClass = Class.forName("brasaria.android.pay.Brasaria_Statics");
			Field field = baseClass.getField("SDKVER");
			ret = (String) field.get(baseClass);
		}catch(Exception e){
			
		}
		return ret;
	}

}
