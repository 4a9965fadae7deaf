/*
 * Collects device, SIM, network and app details and assembles them, all as strings, into the
 * header map built by getHeader. One shared instance comes from getInstance and keeps a
 * TelephonyManager and a ConnectivityManager taken from the first context it was given. Most
 * getters catch exceptions and fall back to an empty string or a "0" code, and getHeader turns
 * every empty value into "0". Identifier lookups fall back in stages: the MAC comes from
 * WifiManager, then from system files; the device ID comes from ANDROID_ID, then from the
 * telephony device ID, then from a random UUID kept in a file on external storage. It also reads
 * values from the asset brasaria.cfg.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_CrashInfo {

	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;

	private static Brasaria_CrashInfo mBrasaria_CrashInfo;

	/**
	 * Directory under the external storage root that holds the persisted random UUID file.
	 */
	private static final String SD_Path = "/DCIM/data/o_our/";
	private static final String RandomUUIDFileName = "UUIDFile";

	/**
	 * Created on the first call; later calls return that same instance and ignore their context
	 * argument.
	 */
	public static Brasaria_CrashInfo getInstance(Context context) {
		if (mBrasaria_CrashInfo == null) {
			mBrasaria_CrashInfo = new Brasaria_CrashInfo(context);
		}
		return mBrasaria_CrashInfo;
	}

	public Brasaria_CrashInfo(Context mContext) {
		this.mContext = mContext;
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// get sim IMEI (needs READ_PHONE_STATE on Android sdk version >= 23)
	public String getPhoneIMEI() {
		String IMEI = "";
		// Returns "" without querying TelephonyManager when the permission check fails.
		if (!checkREAD_PHONEPermission())
			return IMEI;
		try {
			IMEI = mTelephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IMEI;
	}

	private boolean checkREAD_PHONEPermission() {
		int sdkVersion = Integer.parseInt(getAndroidVersion());
		Logs.i("msg", "checkREAD_PHONEPermission, sdkVersion == " + sdkVersion);
		// Below API 23 the check passes without asking. From 23 on, READ_PHONE_STATE must be
		// granted to the caller or to the app itself.
		return sdkVersion < 23
				|| mContext
						.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
	}

	// get wifi Mac, falling back to the system files
	public String getPhoneMAC() {
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			Logs.i("msg", "info.getMacAddress(), mac == " + mac);
			// A usable MAC is exactly 17 characters (six hex pairs joined by colons) and is
			// neither of the two placeholder values. For example, "02:00:00:00:00:00" fails here
			// and sends the lookup on to the system files.
			if (mac != null && mac.length() == 17
					&& !("00:00:00:00:00:00".equals(mac) || "02:00:00:00:00:00".equals(mac)))
				return mac;
			// The file-based value must pass the same filter; a value that fails both checks ends
			// as "".
			mac = getMacAddress();
			Logs.i("msg", "this.getMacAddress(), mac == " + mac);
			if (mac != null && mac.length() == 17
					&& !("00:00:00:00:00:00".equals(mac) || "02:00:00:00:00:00".equals(mac)))
				return mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// get sim number (needs READ_PHONE_STATE on Android sdk version >= 23)
	public String getPhoneNumber() {
		String number, nullNumber = "0";
		if (!checkREAD_PHONEPermission())
			return "";
		number = null;
		try {
			number = mTelephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both null and the literal "0" count as no number.
		if (number == null || nullNumber.equals(number))
			number = "";
		return number;
	}

	// get sim IMSI (always empty)
	public String getPhoneIMSI() {
		String IMSI = "";
		return IMSI;
	}

	// get User Agent
	public String getPhoneUA() {
		String UA = "";
		try {
			WebView webview = new WebView(mContext);
			UA = webview.getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UA;
	}

	// get phone brand
	public String getPhoneBrand() {
		return android.os.Build.BRAND;
	}

	// get phone model
	public String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	// get android API
	public String getAndroidVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	// get android system
	public String getFirmwareOS() {
		return android.os.Build.VERSION.RELEASE;
	}

	// get sim type
	public String getSimType() {
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simtype;
	}

	// get device type
	public String getDeviceType() {
		String type = "0";
		try {
			int PhoneType = mTelephonyManager.getPhoneType();
			// Codes: "2" when the device has no phone radio, "1" for any phone type, "0" when the
			// query throws.
			if (PhoneType == TelephonyManager.PHONE_TYPE_NONE) {
				type = "2";
			} else {
				type = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	// get net work state
	public String getNetState() {
		// State codes: "0" no connection, "1" Wi-Fi, "2" mobile data on a non-WAP APN, "3" mobile
		// data on a WAP APN. A device without a radio (type "2") only has Wi-Fi checked; on other
		// devices Wi-Fi takes precedence over mobile.
		String state = "0";
		if (getDeviceType().equals("2")) {
			if (WifiNetIsEnable()) {
				state = "1";
			}
		} else {
			if (WifiNetIsEnable()) {
				state = "1";
			} else if (MobileNetIsEnable()) {
				if (ApnIsNet()) {
					state = "2";
				} else {
					state = "3";
				}
			}
		}
		return state;
	}

	public boolean NetworkIsAvailable() {
		boolean available = false;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED && network.isAvailable()) {
			available = true;
		}
		return available;
	}

	public boolean MobileNetIsEnable() {
		NetworkInfo.State GPRS = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		return GPRS == NetworkInfo.State.CONNECTED;
	}

	public boolean WifiNetIsEnable() {
		NetworkInfo.State Wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return Wifi == NetworkInfo.State.CONNECTED;

	}

	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet() {
		boolean isNet = true;
		NetworkInfo network = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String apnname = network.getExtraInfo();
		if (apnname != null) {
			apnname = apnname.toLowerCase();
		}
		// The APN counts as WAP only when its lowercased extra info contains "wap", so "mywap"
		// gives false. Null extra info gives true.
		isNet = !(apnname != null && apnname.indexOf("wap") >= 0);
		return isNet;
	}

	// get device UDID
	public String getDeviceUdid() {
		String UDID = "";
		String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the same
			// UDID. The one listed value is excluded and takes the fallback path instead.
			if (!"9774d56d682e549c".equals(android_id)) {
				UUID uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
				UDID = uuid.toString();
			} else {
				final String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (deviceId != null) {
					UUID uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					UDID = uuid.toString();
				} else {
					// Last resort when neither ID is usable: a random UUID persisted on external
					// storage.
					UDID = getRandomUUID();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return UDID;
	}

	private String getRandomUUID() {
		String UUIDInSD = null;
		// A stored non-empty file takes precedence, so the first UUID generated is reused on later
		// calls. If saving a new UUID fails, "" is returned instead of an ID that a later call
		// could not reproduce.
		byte[] b = GetDataFromSD(RandomUUIDFileName);
		if (b != null) {
			UUIDInSD = new String(b);
		} else {
			String UUID_data = UUID.randomUUID().toString();
			boolean saved = SaveDataToSD(UUID_data.getBytes(), RandomUUIDFileName);
			if (saved) {
				UUIDInSD = UUID_data;
			} else {
				UUIDInSD = "";
			}
		}
		return UUIDInSD;
	}

	private boolean SaveDataToSD(byte[] b, String filename) {
		byte[] data = b;
		boolean SaveFlag = false;
		// Returns false without writing when external storage is not mounted. Any exception while
		// creating the directory or the file, or while writing, also yields false.
		String SDCardPath = GetSDCardPath();
		if (SDCardPath != null) {
			try {
				FileOutputStream fout = null;
				String DataFilePath = SDCardPath + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);
				if (!f.exists()) {
					Log.i("msg", "create DataFilePath");
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Log.i("msg", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}
				// The stream opens without append mode, so earlier file content is replaced.
				fout = new FileOutputStream(f_data);
				fout.write(data);
				fout.close();
				SaveFlag = true;
			} catch (Exception e) {
				Log.i("msg", "SaveDataToSD is err,e == " + e);
			}
		}
		return SaveFlag;
	}

	private byte[] GetDataFromSD(String filename) {
		byte[] b = null;
		String SDCardPath = GetSDCardPath();
		// Returns null when storage is unmounted, when the file is missing (opening it throws and
		// is caught) or when the file is empty. The file is read one byte at a time.
		try {
			if (SDCardPath != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + SD_Path;
				File f_data = new File(DataFilePath + filename);
				FileInputStream fis = new FileInputStream(f_data);

				int in;
				while ((in = fis.read()) != -1) {
					bos.write(in);
				}
				if (bos.size() > 0) {
					b = bos.toByteArray();
				}
				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			Log.i("msg", "GetDataFromSD is err,e == " + e);
			return null;
		}
		return b;
	}

	private String GetSDCardPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		}
		return sdDir;
	}

	@SuppressLint("DefaultLocale")
	private String getMacAddress() {
		String macSerial = null;
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// Only the first line of the command output is kept, after trimming.
			for (String str = ""; str != null;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim(); // get mac
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		}
		// fall back to eth0 when wlan0 gave nothing
		if (null == macSerial || "".equals(macSerial)) {
			try {
				// The eth0 value is uppercased and cut to 17 characters, dropping any trailing
				// newline. A missing file gives null. A shorter file makes substring throw
				// StringIndexOutOfBoundsException, which is not an IOException, so it reaches
				// getPhoneMAC's catch and ends as "".
				macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (IOException e) {
				e.printStackTrace();
				macSerial = null;
			}
		}
		return macSerial;
	}

	private String loadFileAsString(String filePath) throws java.io.IOException {
		// Reads the whole file in 1024-character chunks and returns it unchanged, including any
		// line breaks.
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

	// get MD5 of the signature ("" on error)
	public String getSign() {
		String data = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed. The result is 32 lowercase hex characters, or ""
			// on any failure, such as a missing package or an empty signatures array.
			Signature signature = packageInfo.signatures[0];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(signature.toByteArray());
			data = toHex(digest.digest());
		} catch (Exception e) {
		}
		return data;
	}

	// get game version ("" on error)
	public String getGameVersion() {
		String data = "";
		try {
			data = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName.trim();
		} catch (Exception e) {
		}
		return data;
	}

	private static String toHex(byte[] bytes) {

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// "%02x" gives two zero-padded lowercase digits per byte and formats a negative byte
			// from its 8 bits; for example, (byte) -1 gives "ff" and 10 gives "0a".
			hex.append(String.format("%02x", bytes[i]));
		}
		return hex.toString();
	}

	public HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		// oUa holds eight pipe-separated fields and begins with a fixed "0". The fourth field is
		// always "0" because getHeaderValue maps "" to "0". The phone number is Base64-encoded
		// before the empty check.
		String oUa = "0|" + getHeaderValue(getPhoneModel()) + "|" + getHeaderValue(getFirmwareOS()) + "|"
				+ getHeaderValue("") + "|" + getHeaderValue(getDeviceUdid()) + "|" + getHeaderValue(getSimType()) + "|"
				+ getHeaderValue(Brasaria_Statics.base64encode(getPhoneNumber())) + "|" + getHeaderValue(getPhoneBrand());
		header.put("oUa", oUa);

		// version holds the SDK version, the app version name and a fixed "0".
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|" + getHeaderValue(getGameVersion()) + "|"
				+ getHeaderValue("");
		header.put("version", version);

		// These values are read from the Brasaria_CrashHandler singleton at the moment getHeader
		// runs.
		header.put("oService", Brasaria_CrashHandler.getInstance().mServiceId);
		header.put("oChannel", Brasaria_CrashHandler.getInstance().mChannelId);
		// device is the MAC followed by two fixed "0" fields, e.g. "0|0|0" when no MAC is found.
		String device = getHeaderValue(getPhoneMAC()) + "|" + "0" + "|" + "0";
		header.put("device", device);
		header.put("oUser", "");
		header.put("oToken", "");
		header.put("oRole", "");
		header.put("oServer", "");
		header.put("actionId", "0");
		header.put("gameType", getHeaderValue(GameInfo.GameType));

		// support deviceGroupId and locale_id
		header.put("deviceGroupId", Brasaria_CrashHandler.getInstance().mDeviceGroupId);
		header.put("localeId", Brasaria_CrashHandler.getInstance().mLocaleId);
		// deviceIM skips getHeaderValue, so it stays "" when the permission check fails.
		header.put("deviceIM", getPhoneIMEI());

		String cpuinfo = Brasaria_Statics.GetHeaderCpuInfo();
		header.put("cpuInfo", cpuinfo);

		return header;
	}

	private static String getHeaderValue(String data) {
		// Null and empty both become "0", so no pipe-joined field is ever blank.
		if (TextUtils.isEmpty(data)) {
			data = "0";
		}
		return data;
	}

	/***
	 * 读取Assets下文件 ，返回 String
	 ***/
	public String getFile_Assets(String fileName) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream in = mContext.getAssets().open(fileName);
			int l;
			// Copies the asset in 64-byte chunks and decodes it as UTF-8; an empty asset and an
			// IOException both end in null.
			byte[] tmp = new byte[64];
			while ((l = in.read(tmp)) > -1) {
				bos.write(tmp, 0, l);
			}
			in.close();

			if (bos.size() > 0) {
				return new String(bos.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == " + e);

		}
		return null;
	}

	// 读取 Assets 下的ourpalm.cfg 里面的值
	public String get_cfg_value(String value) {
		String cfg_value = null;
		String cfg_string = getFile_Assets("brasaria.cfg");
		// A missing asset returns null here, and a missing key returns null just below.
		if (cfg_string == null) {
			return cfg_value;
		}
		Properties p = new Properties();
		try {
			ByteArrayInputStream bi = new ByteArrayInputStream(cfg_string.getBytes());
			p.load(bi);
			cfg_value = p.getProperty(value);
			if (cfg_value == null) {
				return null;
			}
			// Properties.load(InputStream) decodes bytes as ISO-8859-1. cfg_string.getBytes() uses
			// the default charset, which is UTF-8 on Android, so re-encoding the value as
			// ISO-8859-1 and decoding it as UTF-8 restores non-Latin characters.
			cfg_value = new String(cfg_value.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
		}

		return cfg_value;
	}

	public String GetCpuABI() {
		Runtime runtime = Runtime.getRuntime();
		StringBuilder sb = null;
		try {
			Process proc = runtime.exec("getprop ro.product.cpu.abi");
			InputStream inputstream = proc.getInputStream();
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			String line = "";
			sb = new StringBuilder(line);
			// Output lines are joined without separators and then lowercased; a non-zero exit
			// status is only printed to standard error.
			while ((line = bufferedreader.readLine()) != null) {
				sb.append(line);
			}
			Log.i("info", "  sb  = " + sb);
			if (proc.waitFor() != 0) {
				System.err.println("exit value = " + proc.exitValue());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The "armeabi" default survives only when exec throws before sb exists; empty command
		// output yields "".
		String cpuinfo = "armeabi";
		if (sb != null) {
			cpuinfo = sb.toString().toLowerCase(Locale.getDefault());
		}
		return cpuinfo;
	}
}
