/*
 * Static hub shared across the SDK: it holds global flags, callback listeners, key material and
 * device-info maps, and offers helpers for input checks, file storage, asset reading and
 * request-header building. Login, account-switch and payment outcomes arrive through methods such
 * as LoginSuccess, LoginFail, PaymentSuccess and PaymentFail; most of them reset IsExecute, hide
 * the loading dialog and forward to the listener registered here. getHeader reads mMapPhoneInfo
 * and the Brasaria_Entry_Model singleton, so both must be populated before any request is built.
 * The private-storage and SD data-folder helpers run bytes through GetBytes on both save and load,
 * so a load of a saved file returns the original bytes.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.callback.Brasaria_UserCenterCallback;
import brasaria.android.info.GameInfo;
import brasaria.android.view.Brasaria_Loading;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Statics {

	public static final String GW_VER = "10050.005";
	public static final String VER = "4.2.9";
	public static final String bUrl = "/gameClient/main.do";
	public static final String bUrl_Synok = "/palmBilling/officialSmsPay/callback.do";

	// 当前SDK版本号
	public static String SDKVER = VER;
	/**
	 * Global debug switch; it starts false and nothing in this class changes it.
	 */
	public static boolean UseDebug = false;

	public static String BrasariaSuccess = null;
	public static String BrasariaFail = null;
	/**
	 * Cleared by the login, switch and payment result methods below so a new operation can begin.
	 */
	public static boolean IsExecute = false;
	public static String BrasariaOrder = null;

	public static int GameRoleLoginType = 0;

	// 回调结构体
	public static Brasaria_CallBackListener mCallBackListener = null;
	/**
	 * Payment result methods skip their callback when this is null.
	 */
	public static Brasaria_PaymentCallBack mChargingResult = null;
	public static Brasaria_UserCenterCallback mUserCenterCallback = null;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack = null;
	public static Brasaria_ImplicitLogonCallback mImplicitLogon = null;
	public static Brasaria_ImplicitLogonCallback mGetSystemUserName = null;

	public static Brasaria_AuthorityCallBack mChangePwdResult = null;
	public static Brasaria_AuthorityCallBack mFindPwdResult = null;
	public static Brasaria_AuthorityCallBack mRidMobileResult = null;
	public static Brasaria_AuthorityCallBack mBingMobileResult = null;
	public static Brasaria_AuthorityCallBack mChangeBingMobileResult = null;
	public static Brasaria_AuthorityCallBack mBingEmailResult = null;
	public static Brasaria_AuthorityCallBack mBingAccountResult = null;
	public static Brasaria_AuthorityCallBack mGetValidatedResult = null;

	public static Brasaria_SMSBroadcast mBrasaria_SMSBroadcast;

	// 登录相关的数据缓存
	public static String Brasaria_Authority_BindingMode = null;
	public static String Brasaria_Login_remark = "";

	// 登录认证地址
	public static final String Account_url = "";
	// 忘记密码地址
	public final static String Account_findpwd = "/sdk/forgetPwd.do"; 
	// 用户协议
	public final static String Account_Agreement = "/sdk/toProtocol.do"; 

	public static HashMap<String, String> mHashMap_Login;

	/**
	 * Used as the DES key in UpdateSecretKey, so it must be set before that method is called.
	 */
	public static String Brasaria_kkey = null;
	public static String SecretKey = null;
	public static String SecretDK = null;

	// SDK 数据文件路径
	public static final String SD_Path = "/DCIM/data/o_our/";
	public static final String File_ImplicitLogon = "ImplicitLogon";
	public static final String File_ImplicitLogon_newver = "RandomDeviceId";

	public static String Device_UniqueId = "";
	public static Boolean Brasaria_IsUpdate = false;
	public static Boolean Brasaria_IsUpdate_Login = false;
	public static boolean IsPayWxPay = false;
	public static boolean LoginUseBrasaria = false;

	/**
	 * 生成随机密钥
	 */
	private static final char KeyItem[] = { 'a', 'c', 'e', 'g', 'i', 'k', 'm',
			'o', 'q', 's', 'u', 'w', 'y', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '*', '#', '^', '&', '$', '@' };

	/**
	 * The 26 lowercase letters used by CreateRandomString.
	 */
	private static final char KeyItem_1[] = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * Builds an 8-character key, drawing each character independently and uniformly from KeyItem
	 * through a new SecureRandom.
	 */
	public static String CreateSecretKey() {
		int number = KeyItem.length;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			char c = KeyItem[new SecureRandom().nextInt(number)];
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Returns count lowercase letters chosen with java.util.Random; a count of 0 or less yields an
	 * empty string.
	 */
	public static String CreateRandomString(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			char c = KeyItem_1[new Random().nextInt(KeyItem_1.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 更新DES密钥
	 */
	public static void UpdateSecretKey() {
		// SecretKey is replaced first because SecretDK is derived from it; SecretDK is the new
		// plain key DES-encrypted under Brasaria_kkey.
		SecretKey = CreateSecretKey();
		SecretDK = DK_CreateSecret.EncryptByDESFromStringKey(SecretKey,
				Brasaria_kkey);
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The pattern allows zero digits, so an empty string counts as numeric; str must not be
		// null.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是邮箱
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		return !IsNull(strEmail)
				&& strEmail
						.matches("[\\w]+[\\w\\.\\_\\-]+@([\\w]+\\.){1,2}+[A-Za-z]+[A-Za-z]+");
	}

	/**
	 * 判断字符串中是否包含空格
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isSpaces(String name) {
		// Only the ASCII space character is detected; tabs and other whitespace do not count.
		return (name.indexOf(" ") > -1) ? true : false;
	}

	/*
	 * 获取应用的版本号
	 */
	public static String getAppVersion(Context mContext) {
		String appVersion = "";
		try {
			// Any failure, including a missing package entry, leaves the empty string as the
			// result.
			appVersion = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {

		}
		return appVersion;
	}

	/*
	 * 获取应用的名称
	 */
	public static String getAppName(Context mContext) {
		String appName = "";
		try {
			// The label is loaded from the package's applicationInfo, so a resource-based app name
			// resolves to its localized text; on failure the result stays empty.
			appName = mContext
					.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).applicationInfo
					.loadLabel(mContext.getPackageManager()).toString();
		} catch (Exception e) {

		}
		return appName;

	}

	// base64encode
	public static String base64encode(String val) {
		if (val == null) {
			return null;
		} else {
			try {
				// val.getBytes() uses the platform default charset before Base64 encoding.
				String result = new String(Base64.encodeBase64(val.getBytes()));
				// URL encoding turns the Base64 padding and symbols into escapes, so "ab" becomes
				// "YWI=" and then "YWI%3D".
				return URLEncoder.encode(result, "UTF-8");
			} catch (Exception e) {
				Logs.e("info", val + " base64encode is err, e == " + e);
			}
		}
		return null;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean IsNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * 判断SDK 界面布局是否需要适配横屏
	 * 
	 * @return true 横屏 false 竖屏
	 */
	public static boolean IsLANDSCAPE() {
		boolean isOrientation = true;
		// Reads the current configuration of the entry activity, which must already be set on
		// Brasaria_Entry_Model.
		Configuration cf = Brasaria_Entry_Model.mActivity.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = cf.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			isOrientation = true;
			Logs.i("info", "IsLANDSCAPE is true");
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isOrientation = false;
			Logs.i("info", "IsLANDSCAPE is false");
		} else {
			// An undefined or square orientation is treated as landscape, so only an explicit
			// portrait configuration returns false.
			isOrientation = true;
			Logs.i("info", "IsLANDSCAPE is true");
		}
		return isOrientation;
	}

	/**
	 * 判断字符串是否只由字母、数字和下划线组成
	 * 
	 * @param strAccount
	 * @return
	 */
	public static boolean isAccount(String strAccount) {

		// Needs at least one character, so an empty string fails; strAccount must not be null.
		return strAccount.matches("[A-Za-z0-9_]+");
	}

	/**
	 * 获取时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeDate() {
		// Uses the device's default time zone and a 24-hour clock.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss"); // 设置日期格式
		String date = sDateFormat.format(new Date());
		return date;
	}

	/**
	 * 获取手机当前屏幕状态
	 * 
	 * @return
	 */
	public static int getOrientation() {
		// Returns the orientation the activity requested, which can differ from the live
		// configuration that IsLANDSCAPE reads.
		return Brasaria_Entry_Model.mActivity.getRequestedOrientation();
	}

	/**
	 * 退出游戏
	 */
	private static Runnable exit = new Runnable() {
		@Override
		public void run() {
			if (mCallBackListener != null)
				mCallBackListener.Brasaria_ExitGame();
		}
	};

	public static void exitGame() {
		// A Handler built with no arguments attaches to the calling thread's looper, so exitGame
		// must be called from a thread that has one, normally the UI thread.
		final Handler handler = new Handler();
		// The exit callback runs about 10 ms later instead of immediately within the caller's
		// stack.
		handler.postDelayed(exit, 10);

	}

	/**
	 * 登录验证
	 */
	private static Brasaria_LoginAuth mLoginAuth = null;

	private static Runnable check = new Runnable() {

		@Override
		public void run() {
			mLoginAuth.start();
		}
	};

	public static void loginCheck(final String userplatformId) {
		IsExecute = false;
		// A request made while another check is pending is dropped silently, with no callback.
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_net_logincheck_loading"), false);
			mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId,
					new Brasaria_LoginAuth.OnCompleteListener() {

						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							// The guard is cleared before the result is reported, so the listener
							// can start another check at once.
							mLoginAuth = null;
							// The session id from netInitData is passed as the token, not the
							// brasaria_token the authenticator supplied.
							LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), userinfo);
						}

						@Override
						public void onComplete_Fail(int code, String msg) {
							mLoginAuth = null;
							LoginFail(code, msg);
						}
					});
			new Thread(check).start();
		}
	}

	/**
	 * 登录验证
	 */
	public static void loginCheck(String LoadingMsg,final String userplatformId) {
		IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, LoadingMsg,
					false);
			mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId,
					new Brasaria_LoginAuth.OnCompleteListener() {

						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							mLoginAuth = null;
							LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), userinfo);
						}

						@Override
						public void onComplete_Fail(int code, String msg) {
							mLoginAuth = null;
							LoginFail(code, msg);
						}
					});
			new Thread(check).start();
		}
	}

	/**
	 * 切换登录验证
	 */
	public static void switchloginCheck(final String userplatformId) {
		IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_net_logincheck_loading"), false);
			mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId,
					new Brasaria_LoginAuth.OnCompleteListener() {
						
						@Override
						public void onComplete_Success(String brasaria_token,
								String userinfo) {
							mLoginAuth = null;
							Brasaria_Loading.stop_Loading();
							if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
								// Game info from the previous account is cleared before the game
								// hears of the switch.
								Brasaria_Entry_Model.getInstance().mGameInfo.clean();
							}
							mCallBackListener.Brasaria_SwitchingAccount(true, brasaria_token, userinfo);
							
						}

						@Override
						public void onComplete_Fail(int code, String msg) {
							mLoginAuth = null;
							Brasaria_Loading.stop_Loading();
							mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
						}
					});
			new Thread(check).start();
		}
	}

	/**
	 * 登录失败的接口(默认回调信息)
	 */
	public static void LoginFail(int code) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_LoginFail(code);
	}

	/**
	 * 登录失败的接口(带回调信息)
	 */
	public static void LoginFail(int code, String msg) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_LoginFail(code);

	}

	/**
	 * 登录失败的接口(带自定义信息)
	 */
	public static void LoginFail(int code, String msg, String details) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_LoginFail(code);

	}

	/**
	 * 登录成功的接口
	 */
	public static void LoginSuccess(String tokenId, String userInfo) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		// Stale game info is cleared before the listener hears of the new login.
		if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		JSONObject userinfojson = null;
		try {
			// If userInfo is not valid JSON, userinfojson stays null and the raw string is
			// forwarded below.
			userinfojson = new JSONObject(userInfo);
			// For a phone-type account, userName is overwritten with the phone number, so
			// {"userName":"abc"} is forwarded with userName set to the stored phone.
			if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")){
				String userphone = Brasaria_Entry_Model.getInstance().userInfo.getUserPhone();
				userinfojson.put("userName",userphone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(userinfojson != null){
			mCallBackListener.Brasaria_LoginSuccess(tokenId, userinfojson.toString());
		}else{
			mCallBackListener.Brasaria_LoginSuccess(tokenId, userInfo);
		}
		
	}
	/**
	 * 切换账号回调
	 */
	public static void SwitchingLoginFail(){
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_SwitchingAccount(false,null, null);
	}
	
	/**
	 * Mirrors LoginSuccess, but reports through Brasaria_SwitchingAccount with true as the first
	 * argument.
	 */
	public static void SwitchingLoginSuccess(String tokenId, String userInfo){
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		JSONObject userinfojson = null;
		try {
			userinfojson = new JSONObject(userInfo);
			if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")){
				String userphone = Brasaria_Entry_Model.getInstance().userInfo.getUserPhone();
				userinfojson.put("userName",userphone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(userinfojson != null){
			mCallBackListener.Brasaria_SwitchingAccount(true,tokenId, userinfojson.toString());
		}else{
			mCallBackListener.Brasaria_SwitchingAccount(true,tokenId, userInfo);
		}
		
	}
	
	/**
	 * 获取支持的界面状态
	 */
	public static String GetEnableInterface(boolean gousercenter, boolean switchaccount, boolean logout)
	{
		String res = null;
		JSONObject json = new JSONObject();
		try {
			if(gousercenter)
			{
				json.put("UserCenter", "Enabled");
			}
			else
			{
				json.put("UserCenter", "Disabled");
			}
			
			if(switchaccount)
			{
				json.put("SwitchAccount", "Enabled");
			}
			else
			{
				json.put("SwitchAccount", "Disabled");
			}
			
			if(logout)
			{
				json.put("Logout", "Enabled");
			}
			else
			{
				json.put("Logout", "Disabled");
			}
			
			// The three puts above always run first, so the length is 3 and the JSON text is
			// returned unless a put threw.
			if(json.length()>0)
				res = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return res;
	}

	/**
	 * 支付成功的接口
	 */
	public static void PaymentSuccess() {
		Logs.i("info", "Brasaria_Statics >> PaymentSuccess mChargingResult "
				+ mChargingResult);
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		// No callback is registered, so the payment result is dropped after the state reset above.
		if (mChargingResult != null) {
			// Order id and prop id come from the current charge info; without it both are reported
			// as null.
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success, Brasaria_Entry_Model
						.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo
								.getPropId());
			} else {
				mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success, null, null);
			}
		}
	}

	/**
	 * 下单成功的接口
	 */
	public static void PaymentOrderSuccess() {
		Logs.i("info", "Brasaria_Statics >> PaymentOrderSuccess mChargingResult "
				+ mChargingResult);
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult.Brasaria_OrderSuccess(Brasaria_ErrorCode.Order_Success, Brasaria_Entry_Model
						.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo
								.getPropId());
			} else {
				mChargingResult.Brasaria_OrderSuccess(Brasaria_ErrorCode.Order_Success, null, null);
			}
		}
	}

	/**
	 * 支付失败的接口
	 */
	public static void PaymentFail(int code) {
		Logs.i("info", "Brasaria_Statics >> PaymentFail mChargingResult "
				+ mChargingResult + "  code = " + code);
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult.Brasaria_PaymentFail(code, Brasaria_Entry_Model
						.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo
								.getPropId());
			} else {
				mChargingResult.Brasaria_PaymentFail(code, null, null);
			}
		}
	}

	/**
	 * 退出登录成功的接口
	 */
	public static void LogoutSuccess() {
		// 清空悬浮窗（通用）
		BrasariaFloatManager.getInstance().reset();
		// 清除用户信息
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}		
		if(Brasaria_Entry_Model.getInstance().mGameInfo!=null){
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();			
		}
		
		mCallBackListener.Brasaria_LogoutSuccess();
	}

	/**
	 * 退出登录失败的接口
	 */
	public static void LogoutFail(int code) {
		mCallBackListener.Brasaria_LogoutFail(code);
	}

	/**
	 * Argument order here is (filename, data) and uses the entry activity as context; empty or
	 * null data writes nothing and the success flag is discarded.
	 */
	public static void SaveDataToPhone(String filename, String data) {
		if (!IsNull(data)) {
			SaveDataToPhone(Brasaria_Entry_Model.mActivity, data.getBytes(),
					filename);
		}
	}

	/**
	 * Takes a context; empty or null data is skipped, which also ensures the byte overload
	 * receives a non-empty array.
	 */
	public static void SaveDataToPhone(Context con, String filename,
			String data) {
		if (!IsNull(data)) {
			SaveDataToPhone(con, data.getBytes(), filename);
		}
	}

	/**
	 * Bits are inverted first, then the file in the app's private storage is replaced through
	 * MODE_PRIVATE; returns true only when the write and both closes succeed.
	 */
	public static boolean SaveDataToPhone(Context context, byte[] b,
			String filename) {
		boolean isSaveOk = false;
		try {
			byte[] bb = GetBytes(b);
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			try {
				dos.write(bb);
				dos.close();
				fos.close();
				isSaveOk = true;
			} catch (IOException e) {
				e.printStackTrace();
				Logs.e("info", "SaveDataToPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logs.e("info", "SaveDataToPhone is err , e == " + e);
		}
		return isSaveOk;
	}

	/**
	 * Reads the private file one byte at a time and inverts the bits back, undoing
	 * SaveDataToPhone.
	 */
	public static byte[] GetDataFromPhone(Context context, String filename) {
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = context.openFileInput(filename);
			DataInputStream dis = new DataInputStream(fis);
			try {
				for (int i; (i = dis.read()) != -1;) {
					bos.write(i);
				}
				// An empty file yields null, as does a missing one.
				if (bos.size() > 0) {
					b = GetBytes(bos.toByteArray());
				}
				bos.close();
				dis.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logs.e("info", "GetDataFromPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			// A missing file is logged at info level and gives null, since it is the usual state
			// before anything is saved.
			Logs.i("info", "GetDataFromPhone is err , e == " + e);
		}
		return b;
	}

	/**
	 * Writes inverted bytes to the SD data folder, creating the folder and the file when absent
	 * and overwriting existing content; returns false when storage is not mounted or any step
	 * throws.
	 */
	public static boolean SaveDataToSD(byte[] b, String filename) {
		boolean isSaveOk = false;
		String SDCardPath = GetSDCardPath();
		if (SDCardPath != null) {
			try {
				byte[] bb = GetBytes(b);
				String DataFilePath = SDCardPath + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);
				if (!f.exists()) {
					Logs.i("info", "create DataFilePath");
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Logs.i("info", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(f_data);
				fout.write(bb);
				fout.close();
				isSaveOk = true;
			} catch (Exception e) {
				Logs.i("info", "SaveDataToSD is err,e == " + e);
			}
		}
		return isSaveOk;
	}

	/**
	 * Reverse of SaveDataToSD: reads the file from the data folder and inverts the bits back;
	 * returns null when storage is unmounted, the file is missing or empty, or reading fails.
	 */
	public static byte[] GetDataFromSD(String filename) {
		byte[] b = null;
		String SDCardPath = GetSDCardPath();
		try {
			if (SDCardPath != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + SD_Path;
				File f_data = new File(DataFilePath + filename);
				FileInputStream fis = new FileInputStream(f_data);
				for (int i; (i = fis.read()) != -1;) {
					bos.write(i);
				}
				if (bos.size() > 0) {
					b = GetBytes(bos.toByteArray());
				}
				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			Logs.i("info", "GetDataFromSD is err,e == " + e);
			return null;
		}
		return b;
	}

	/**
	 * Unlike SaveDataToSD, writes the bytes exactly as given, with no inversion, straight to the
	 * storage root rather than the data folder.
	 */
	public static boolean SaveDataToSdCard(byte[] b, String filename) {
		boolean b_res = false;
		String SDCardPath = GetSDCardPath();
		if (SDCardPath != null) {
			try {
				File f = new File(SDCardPath);
				File f_data = new File(SDCardPath + "/" + filename);
				if (!f.exists()) {
					Logs.i("info", "create DataFilePath");
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Logs.i("info", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(f_data);
				fout.write(b);
				fout.close();
				b_res = true;
			} catch (Exception e) {
				Logs.i("info", "SaveDataToSD is err,e == " + e);
			}
		}
		return b_res;
	}

	// 获取SDCard路径
	public static String GetSDCardPath() {
		String sdDir = null;
		boolean sdCardExist = false;
		try {
			// Returns null unless external storage reports it is mounted, and every SD helper
			// treats null as a failure.
			sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "GetSDCardPath is err,e == " + e);
		}
		return sdDir;
	}

	// 异或位反转
	public static byte[] GetBytes(byte[] b) {
		byte[] bb = null;
		if (b != null && b.length > 0) {
			bb = new byte[b.length];
			for (int i = 0; i < b.length; i++) {
				bb[i] = (byte) (~b[i]);
			}
		}
		return bb;
	}

	// 提示信息后附加错误码
	public static String GetToast_Ucenter(Context context, int code, String msg) {
		// Appends the code in brackets, so "Failed" with 101 becomes "Failed[101]".
		return msg + "[" + code + "]";
	}

	/**
	 * 获取请求数据头
	 */
	public static HashMap<String, String> getHeader() {
		ConnectivityManager cm = (ConnectivityManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, the getType call below throws, and networkSubType
		// stays 0.
		NetworkInfo info = cm.getActiveNetworkInfo();
		int networkSubType = 0;
		try {
			// Despite the variable name, this records the connection type rather than a subtype.
			networkSubType = info.getType();
		} catch (Exception e) {
		}

		HashMap<String, String> map = new HashMap<String, String>();
		
		// 设备信息
		String oUa = "0|"
				+ getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_PhoneModel))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_FirmwareOS))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_ScreenSize))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_UdId))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_SimType))
				+ "|"
				+ getHeaderValue(base64encode(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_PhoneNumber)))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_PhoneBrand));
		map.put("oUa", oUa);

		// 版本信息
		// SDKVER+"|"+游戏版本号+"|"+资源版本号
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|"
				+ getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()) + "|"
				+ getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion());
		map.put("version", version);

		// 渠道Id
		map.put("oService",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));

		// 子渠道Id
		map.put("oChannel",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));

		// 应用号
		map.put("opid",
				getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.opid));

		// 设备信息
		String device = getHeaderValue(mMapPhoneInfo
				.get(Brasaria_Statics.mPhoneInfo_MAC)) + "|" + "0" + "|" + "0";
		map.put("device", device);

		// 网络类型
		map.put("workNetType", getHeaderValue(DK_GetPhoneInfo.getInstance(
				Brasaria_Entry_Model.mActivity).getDeviceType())); // 网络类型wifi,2G,3G

		map.put("networkSubType", String.valueOf(networkSubType));

		// Base64编码的userID
		map.put("oUser",getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));

		map.put("palmId",getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPalmId())));

		// 角色ID
		map.put("oRole",getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
		
		// 服务器ID
		map.put("oServer",getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		
		map.put("actionId","0");

		map.put("gameType",getHeaderValue(GameInfo.GameType));

		map.put("deviceGroupId",getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		
		map.put("localeId", getHeaderValue(Brasaria_Entry_Model
				.getInstance().localInitData.localeId));

		// IMEI号
		map.put("deviceIM",
				getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_IMEI)));

		// 串口号
		map.put("deviceSerial",
				getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_Serial)));

		// Token(登录成功后获得的值)
		map.put("sessionId",
				getHeaderValue(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));

		map.put("userName",getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserName())));
		
		// user-agent
		map.put("User-Agent",
				getHeaderValue(mMapPhoneInfo
						.get(Brasaria_Statics.mPhoneInfo_UA)));
		
		// Google AID
		map.put("advertising_id",getHeaderValue(mMapPhoneInfo.get(mPhoneInfo_UserAdvID)));
		
		// 随机设备号
		String uuid = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);		
		map.put("deviceUniqueID",getHeaderValue(uuid));
		
		// userPhone
		map.put("userPhone", getHeaderValue(base64encode(Brasaria_Entry_Model
				.getInstance().userInfo.getUserPhone())));
		// userEmail
		map.put("userEmail", getHeaderValue(base64encode(Brasaria_Entry_Model
				.getInstance().userInfo.getUserEmail())));
		
		// iOS device ID for Vendor
		map.put("deviceIDFV","0");
		
		//设备配置
		//内存+CPU核数+CPU主频+CPU型号名称
		map.put("cpuInfo",GetHeaderCpuInfo());	
		return map;
	}

	/**
	 * 判断设置的新头信息有效性
	 * 
	 * @param value
	 * @return
	 */
	public static String getHeaderValue(String value) {
		// Null and empty values both become "0", so every header built here carries a non-empty
		// value.
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	/**
	 * Returns the text between the first tag_start and the first tag_end, both searched from the
	 * start of src; with "a<b>xy</b>", "<b>" and "</b>", start becomes 1+3=4 and end 6, giving
	 * "xy".
	 */
	public static String getContent(String src, String tag_start, String tag_end) {
		String res = null;
		int start = src.indexOf(tag_start);

		int len = tag_start.length();
		try {
			start = start + len;
			if (tag_end != null) {
				int end = src.indexOf(tag_end);
				res = src.substring(start, end);
			} else {
				// A null tag_end means everything after tag_start is returned.
				res = src.substring(start);
			}
		} catch (Exception e) {
			// Invalid indexes, such as an end before the start, are printed here and leave null as
			// the result.
			e.printStackTrace();
		}
		return res;
	}

	public static String getChannel(Context con) {
		return null;
	}

	/**
	 * 安卓移动基地配置识别
	 * 
	 * @return true：移动配置存在，false：移动配置不存在
	 */
	public static boolean IsJscmccPay(Context con) {
		boolean isjs = false;
		try {
			// Lists the top level of the app's assets.
			String[] filename = con.getAssets().list("");
			if (filename == null) {
				return false;
			}
			for (int i = 0; i < filename.length; i++) {
				// Null or empty names are skipped rather than ending the scan.
				if (IsNull(filename[i])) {
					Logs.i("info", "filename is null or string len is 0");
					continue;
				}
				String name = filename[i].trim();
				if (name.startsWith("0")) {
					// Any name starting with "0" is checked for the marker, and a match ends the
					// scan with true.
					if (name.contains("0-offline-fee-cmcc")) {
						isjs = true;
						break;
					}
				} else if (name.charAt(0) > '0') {
					Logs.i("info", "assets has not file startwith 0, i == " + i);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "IsJscmccPay is error!!!");
		}
		return isjs;
	}

	public static boolean FileIsExist_Assets(String filename) {
		boolean isExist = false;
		try {
			// Opening and at once closing the stream tests for existence without reading the
			// asset.
			Brasaria_Entry_Model.mActivity.getAssets().open(filename).close();
			isExist = true;
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "FileIsExist_Assets is error, e == " + e);
		}
		return isExist;
	}

	public static String getFile_Assets(String filename) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream in = Brasaria_Entry_Model.mActivity.getAssets().open(filename);
			int l;
			byte[] tmp = new byte[64];
			// Copies the asset in 64-byte chunks.
			while ((l = in.read(tmp)) != -1) {
				bos.write(tmp, 0, l);
			}
			in.close();
			// An empty asset returns null, the same as a missing one.
			if (bos.size() > 0) {
				return new String(bos.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == " + e);
		}
		return null;
	}

	public static String get_cfg_value(String key) {
		// Reads the whole config asset on every call, with no caching.
		String data = getFile_Assets("brasaria.cfg");
		String value = null;
		if (data == null) {
			return value;
		}
		Properties p = new Properties();
		try {
			ByteArrayInputStream bi = new ByteArrayInputStream(data.getBytes());
			// Properties.load on a stream decodes bytes as ISO-8859-1, so UTF-8 text in the file
			// arrives garbled.
			p.load(bi);
			value = p.getProperty(key);
			if(value == null){
				return null;
			}
			//防止其他语言读取异常
			return new String(value.getBytes("ISO-8859-1"),"UTF-8");
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
		}
		return value;
	}
	
	/**
	 * Looks up key2 inside the object stored under key1 in the JSON asset; a missing asset,
	 * section or key gives null.
	 */
	public static String get_info_value(String key1,String key2) {
		String data = getFile_Assets("opm_info");
		String value = null;
		if (data == null) {
			return value;
		}
		try {
			JSONObject info = new JSONObject(data);
			JSONObject section = info.getJSONObject(key1);
			value = section.getString(key2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 返回不为空字符串
	 * 
	 * @param input
	 * @return
	 */
	public static String getNotNull(String input) {
		if (null == input) {
			return "";
		}

		return input;
	}

	public static boolean isRoot() {
		// A su binary in any of these five directories is taken as a rooted device.
		String[] path = { "/system/bin/", "/system/xbin/", "/system/sbin/",
				"/sbin/", "/vendor/bin/" };
		for (int i = 0; i < path.length; i++) {
			try {
				File f = new File(path[i] + "su");
				// The first directory holding su ends the search with true.
				if (f != null && f.exists()) {
					Logs.i("info", path[i] + "su, is root");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", path[i] + "su");
			}
		}
		return false;
	}

	/**
	 * 支付成功的接口
	 */
	public static void PaymentSuccess(boolean isMatchCheck, int currencyType,
			int currencyTypeCheck) {
		if (isMatchCheck) {
			// When the types differ, nothing is reset or reported: IsExecute, the loading dialog
			// and the callback are left untouched.
			if (currencyType == currencyTypeCheck) {
				IsExecute = false;
				Brasaria_Loading.stop_Loading();
				if (mChargingResult != null) {
					if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
						mChargingResult
								.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success,
										Brasaria_Entry_Model.getInstance().mChargeInfo
												.getOrderId(),
										Brasaria_Entry_Model.getInstance().mChargeInfo
												.getPropId());
					} else {
						mChargingResult
								.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success, null, null);
					}
				}
			}
		} else {
			IsExecute = false;
			Brasaria_Loading.stop_Loading();
			if (mChargingResult != null) {
				if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
					mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success,
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getOrderId(),
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getPropId());
				} else {
					mChargingResult.Brasaria_PaymentSuccess(Brasaria_ErrorCode.Charging_Success, null, null);
				}
			}
		}
	}

	/**
	 * 获取android 手机卡类型
	 * 
	 * @param con
	 * @return
	 */
	public static String mSimType = null;

	/**
	 * Maps the SIM operator code to one of three labels; an unlisted code, or any exception such
	 * as a missing operator value, returns the empty string.
	 */
	public static String getSimType(Context con) {
		String simtype = "";
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			String SimOperator = mTelephonyManager.getSimOperator();
			Logs.e("msg", "SimOperator == " + SimOperator);
			if (SimOperator.equals("46000") || SimOperator.equals("46002")
					|| SimOperator.equals("46007")
					|| SimOperator.equals("46020")) {
				simtype = "CMCC";
			} else if (SimOperator.equals("46001")
					|| SimOperator.equals("46006")
					|| SimOperator.equals("46009")) {
				simtype = "CUM";
			} else if (SimOperator.equals("46003")
					|| SimOperator.equals("46005")
					|| SimOperator.equals("46011")) {
				simtype = "CTM";
			}
		} catch (Exception e) {

		}
		return simtype;
	}

	public static final String mPayInfoBaseSign = "pay_info_";
	/**
	 * Prefix for every key used in mMapPhoneInfo.
	 */
	public static final String mPhoneInfoBaseSign = "p_info_";
	public static final String mPhoneInfo_ScreenSize = mPhoneInfoBaseSign
			+ "screensize";
	public static final String mPhoneInfo_PhoneModel = mPhoneInfoBaseSign
			+ "model";
	public static final String mPhoneInfo_UdId = mPhoneInfoBaseSign + "udid";
	public static final String mPhoneInfo_FirmwareOS = mPhoneInfoBaseSign + "os";
	public static final String mPhoneInfo_PhoneNumber = mPhoneInfoBaseSign
			+ "number";
	public static final String mPhoneInfo_IMEI = mPhoneInfoBaseSign + "imei";
	public static final String mPhoneInfo_IMSI = mPhoneInfoBaseSign + "imsi";
	public static final String mPhoneInfo_MAC = mPhoneInfoBaseSign + "mac";
	public static final String mPhoneInfo_DeviceType = mPhoneInfoBaseSign
			+ "devicetype";
	public static final String mPhoneInfo_SimType = mPhoneInfoBaseSign
			+ "simtype";
	public static final String mPhoneInfo_Serial = mPhoneInfoBaseSign
			+ "serial";
	public static final String mPhoneInfo_PhoneBrand = mPhoneInfoBaseSign
			+ "brand";
	public static final String mPhoneInfo_AndroidVersion = mPhoneInfoBaseSign
			+ "androidversion";
	public static final String mPhoneInfo_UA = mPhoneInfoBaseSign + "ua";
	public static final String mPhoneInfo_UserAdvID = mPhoneInfoBaseSign + "UserAdvId";

	public static HashMap<String, String> mMapPayInfo;
	/**
	 * Device values keyed by the mPhoneInfo constants; it must be populated before getHeader or
	 * GetPhoneMAC runs.
	 */
	public static HashMap<String, String> mMapPhoneInfo;

	public static String GetPhoneMAC() {
		return mMapPhoneInfo.get(mPhoneInfo_MAC);
	}

	/**
	 * 跳转界面
	 */
	public static void StartActionIntent(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		Brasaria_Entry_Model.mActivity.startActivity(intent);
		Logs.i("info", "StartActionIntent url " + url);
	}

	/**
	 * 打开浏览器
	 * 
	 * @param url
	 */
	public static void Open_Brower(String url) {
		Logs.i("info", " Open_Brower url = " + url);
		Uri content_url = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
		Brasaria_Entry_Model.mActivity.startActivity(intent);
	}
	
	/**
	 * 库存校验成功的回调
	 */
	public static void PayInventorySuccess(String OrderId,String RoleID) {
		// Skipped silently when no listener is registered.
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_PayInventorySuccess(OrderId, RoleID);
		}
	}

	/**
	 * 从SDcard 删除文件
	 * 
	 * @param filename
	 */
	public static void DelFileToSD(String filename) {
		Logs.i("info", "DelFileToSD 开始");
		String SDCardPath = GetSDCardPath();
		if (SDCardPath != null) {
			try {
				String DataFilePath = SDCardPath + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);
				// Deletes only when both the data folder and the file exist; a missing file is not
				// reported.
				if (f != null && f.exists() && f_data != null
						&& f_data.exists()) {
					Logs.i("info", "DelFileToSD 都存在 开始删除");
					f_data.delete();
				}

			} catch (Exception e) {
				Logs.e("info", "DelFileToSDToSD is err,e == " + e);
			}
		}
	}

	/**
	 * 从手机删除文件
	 * 
	 * @param filename
	 */
	public static void DelFileToPhone(String filename) {
		try {
			// filename is used as the path itself and is not resolved against the private
			// directory that SaveDataToPhone writes to.
			File f = new File(filename);
			if (f != null && f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			Logs.e("info", "DelFileToSDToSD is err,e == " + e);
		}
	}

	private static String HeaderCpuInfo = "";

	/**
	 * Built once as memory|cores|max frequency|CPU name; later calls return the cached string, and
	 * it is rebuilt only while the cached value is still empty.
	 */
	public static String GetHeaderCpuInfo() {
		if (IsNull(HeaderCpuInfo)) {
			HeaderCpuInfo = DK_GetPhoneInfo.getTotalMemory() + "|"
					+ DK_GetPhoneInfo.getNumCores() + "|"
					+ DK_GetPhoneInfo.getMaxCpuFreq() + "|"
					+ DK_GetPhoneInfo.getCpuName();
		}
		return HeaderCpuInfo;
	}
}
