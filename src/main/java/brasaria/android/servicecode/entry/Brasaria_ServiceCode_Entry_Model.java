/*
 * Holds the state shared while the service code is built: the static Activity set by the entry
 * class, the four ids read from the "brasaria.cfg" asset, and the game and resource versions.
 * parseLocalData needs mActivity to be set first.
 */
package brasaria.android.servicecode.entry;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

import brasaria.tools.android.logs.Logs;

public class Brasaria_ServiceCode_Entry_Model {
	
	private static Brasaria_ServiceCode_Entry_Model mBrasaria_ServiceCode_Entry_Model;
	public LocalInitData localInitData = new LocalInitData();
	public String mPCode;
	public static Activity mActivity;
	private String gameVersion;
	private String gameResVersion;
	
	public static Brasaria_ServiceCode_Entry_Model getInstance(){
		if(mBrasaria_ServiceCode_Entry_Model == null){
			mBrasaria_ServiceCode_Entry_Model = new Brasaria_ServiceCode_Entry_Model();
		}
		return mBrasaria_ServiceCode_Entry_Model;
	}
	
	/**
	 * Properties.load(InputStream) reads text as ISO-8859-1, so turning the value back into bytes
	 * and decoding them as UTF-8 recovers non-Latin text. A missing key makes getBytes throw on
	 * null; that exception is caught and null is returned.
	 */
	public static String getPropertyString(Properties props, String key) {
		String value = props.getProperty(key);
		try {
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * If opening or reading the asset fails, the fields keep their previous values, "" at first. A
	 * key missing from the file sets its field to null.
	 */
	public void parseLocalData() {
		Properties props = new Properties();
		try (InputStream in = new BufferedInputStream(mActivity.getAssets()
					.open("brasaria.cfg"))) {
			props.load(in);
			localInitData.serviceId = getPropertyString(props, "serviceId");
			localInitData.channelId = getPropertyString(props, "channelId");
			localInitData.deviceGroupId = getPropertyString(props, "deviceGroupId");
			localInitData.localeId = getPropertyString(props, "localeId");
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "parseLocalData, e == " + e);
		}
	}
	
	public static boolean IsNull(String str){
		// True for null or "", false for everything else, whitespace included.
		if(str == null || "".equals(str))
			return true;
		else
			return false;
	}
	
	/**
	 * toString joins serviceId, channelId, deviceGroupId and localeId in that order with no
	 * separator. A null field appears as the text "null".
	 */
	public class LocalInitData {
		public String serviceId = "";
		public String channelId = "";
		public String deviceGroupId = "";
		public String localeId = "";
		
		public String toString() {
			return new StringBuilder(String.valueOf(serviceId))
					.append(channelId).append(deviceGroupId)
					.append(localeId).toString();
		}
	}
	
	public String getGameVersion() {
		return gameVersion;
	}

	public String getGameResVersion() {
		return gameResVersion;
	}

	public void setGameVersion(String ver) {
		this.gameVersion = ver;
	}

	public void setGameResVersion(String resver) {
		this.gameResVersion = resver;
	}


}
