/*
 * Declares static native methods whose bodies are not written in Java. Calls throw
 * UnsatisfiedLinkError unless a native library that provides them has been loaded. In the
 * rank-list code, CreateToMD5ToScore produces reqsign, EncryptToDESFromKey encrypts the request
 * JSON with a caller-given key, and DecryptByDESFromKey decrypts replies.
 */
package brasaria.android.sdkjni;

import android.content.Context;

public class brasaria_android_SdkJni {
	
	static public native void AnalysisAppinfo(String product);
	
	static public native String CreateToMD5(String code,String serviceId,String channelId,
			String localeId,String platformId,String CommercialId,String CommercialTimes,
			String OrderMoney,String OrderDescribe,
			String mIsSnsVerify,String serverId);
	
	static public native String CreateToMD5To3C(String deviceMac,String deviceId,String OrderNo,String apkVersion,String type,String orderDescribe);
	
	static public native String RunSign(Context context);
	
	/**
	 * Callers pass the values in exactly this order; the result is sent as reqsign.
	 */
	static public native String CreateToMD5ToScore(String reqkey,String serviceId,String channelId, 
			String localeId, String platformId,String deviceMac, String deviceUniqueId,
			String score,String type,String tokenId);
	
	
	
	static public native String EncryptToDESFromKey(String json, String key);

	/**
	 * Takes only the text and no key argument, unlike the encrypt method above.
	 */
	static public native String DecryptByDESFromKey(String json);

	static public native String EncryptGameData(float score);

	static public native float DecryptGameData(String score);

	static public native String getPublicKey_local();

	static public native String getPublicKey();

	static public native String GetKeystore(Context context);

	static public native String GetKeystoredes(Context context);

	static public native String sendSms(int type);

	static public native String SmsDataParse(String code, String key);

	static public native String SmsSendSuccess(int type); // 发送成功

	static public native String SmsSendFail(int type); // 发送失败


	
}
