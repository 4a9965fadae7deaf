/*
 * Logs a device in without credentials, using a stored or newly created device id, and stores that
 * id locally when the server reports a new quick registration. Login_Quick uses the given id
 * directly, or first asks Brasaria_Account_Net_CreateRandomDeviceId for one. Login_Quick_net then
 * records the id in RandomDeviceId, builds the request and runs it, and Response reads the reply.
 * GetUserRandomDeviceId reads the id back from the in-memory Device_UniqueId, else from the SD
 * file, else from phone storage, and caches what it finds. A static listener, when set, receives
 * every reply unparsed in place of the normal handling.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * 快速登录 注册
 * 
 */
public class Brasaria_Account_Net_Login_Quick extends Brasaria_Account_Net
{

	/**
	 * Service name placed in the "service" field of each quick login request.
	 */
	private final static String	LOGINFLAG_Service_Login_Quick	= "palm.platform.ucenter.speedyLogin";

	public Brasaria_Account_Net_Login_Quick(Context context, Account_Net_callback callback)
	{
		super(context, callback);
	}
	
	public interface Login_Quick_Net_callback {
		public void Data_Response(String response);
	}
	
	/**
	 * Static and shared by all instances; while set, replies skip parsing, storage and statistics.
	 */
	private static Login_Quick_Net_callback	mLogin_Net_callback;
	
	public void setLogin_Net_callback(Login_Quick_Net_callback callback) {
		mLogin_Net_callback = callback;
	}

	/**
	 * 快速注册/登录
	 */
	public void Login_Quick(String deviceId) {
		// IsNull decides whether the caller's id can be used as is; otherwise the server is asked
		// to create one first.
		if (!Brasaria_Statics.IsNull(deviceId)) { // 本地已经存在设备ID
			Login_Quick_net(deviceId);
		} else {
			Brasaria_Account_Net_CreateRandomDeviceId createRandomDeviceId = new Brasaria_Account_Net_CreateRandomDeviceId(mContext, new Brasaria_Account_Net.Account_Net_callback() {
				
				@Override
				public void Success(String token, JSONObject cjsonRe) { // 成功生成一个设备ID
					Logs.i("info", "Brasaria_Account_Net_CreateRandomDeviceId Success token = " + token );
					Login_Quick_net(token);
				}
				
				@Override
				public void Fail(int state, String error_msg) {
					Logs.i("info", "Brasaria_Account_Net_CreateRandomDeviceId Response msg = " + error_msg.toString());
					// The creation error is reported through this class's own callback, using the
					// data error code.
					mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, error_msg);
				}
			});
			createRandomDeviceId.CreateRandomDeviceId();
		}
	}
	
	public void Login_Quick_net(String deviceId) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// Kept in a field because Response needs the id to save it and does not read it from the
		// reply.
		RandomDeviceId = deviceId;
		if (IsUrl()) {
			message = mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_dialog_login_login_fail", "string"));
			JSONObject cjson_params = new JSONObject();
			try {
				cjson_params.put("service", LOGINFLAG_Service_Login_Quick);
				cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				cjson_params.put("activateTokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
				cjson_params.put("deviceId", deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", "Login  cjson_params");
			mTask = new ExecuteTask();
			// The request goes to the task as one JSON string, and the reply returns through
			// Response.
			mTask.execute(new String[] { cjson_params.toString() });
		}
	}

	@Override
	protected boolean Response(String response)
	{
		boolean DataHandle = super.Response(response);
		// The listener gets the reply even when the base class did not handle it, since DataHandle
		// is not checked on this branch.
		if (mLogin_Net_callback != null) {
			mLogin_Net_callback.Data_Response(response);
		} else if (DataHandle){
			try
			{
				JSONObject cjsonRe = new JSONObject(response);
				JSONObject cjsonData = cjsonRe.getJSONObject("data");
				String userId = cjsonData.getString("userId");
				String loginType = cjsonData.getString("loginType"); // commonRegister、commonLogin 、speedyRegister 、speedyLogin
				// Saved before the shared user info is updated and before any statistics are sent.
				SaveQuickUserToSDcar(loginType, RandomDeviceId);
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(cjsonRe);
				// 新的注册事件
				if ("commonRegister".equals(loginType)) {// 普通注册
					// commonRegister sends only a registration event, speedyRegister sends
					// registration and login, and the four listed login types send login only.
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				} else if("speedyRegister".equals(loginType)) {// 快速注册
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else if ("speedyLogin".equals(loginType) || "commonLogin".equals(loginType) || "phoneLogin".equals(loginType) || "emailLogin".equals(loginType)) {// 新的登录事件
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else {
					// Types not named above fall back to the suffix rule, so "phoneRegister" sends
					// both events and an unknown type sends none.
					if(loginType.endsWith("Register")) {// 新的注册事件
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					} else if(loginType.endsWith("Login")) {// 新的登录事件
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
				}
				mCallback.Success(userId, cjsonRe);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				// A missing "data", "userId" or "loginType" field ends here with the login failure
				// text set in Login_Quick_net.
				mCallback.Fail(Brasaria_ErrorCode.ACCOUNT_DataError, message);
			}
		}
		return true;
	}
	
	private void SaveQuickUserToSDcar(String loginType, String deviceId) {
		// Only a "speedyRegister" reply is stored. The id is written as JSON under the
		// "RandomDeviceId" key, to the SD card first, and to phone storage only if that write
		// returns false.
		if (loginType != null && loginType.equals("speedyRegister")) {
			JSONObject json = new JSONObject();
			try {
				json.put("RandomDeviceId", deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!Brasaria_Statics.SaveDataToSD(json.toString().getBytes(), "RandomDeviceId")) {
				Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity, json.toString().getBytes(), "RandomDeviceId");
			}
		}
	}

	/**
	 * 
	 * 获取设备ID
	 * 
	 * @return
	 */
	public static String GetUserRandomDeviceId(Context context) {
		// Stays null when no source yields an id or the stored JSON lacks the key.
		String deviceId = null;
		// Old "ImplicitLogon" files are cleared before any lookup.
		CheckOldData(context);
		// An id already cached in this process wins over any stored file.
		if (!Brasaria_Statics.IsNull(Brasaria_Statics.Device_UniqueId)) {
			deviceId = Brasaria_Statics.Device_UniqueId;
		} else {
			String userdata = null;

			byte[] data = Brasaria_Statics.GetDataFromSD("RandomDeviceId");
			if (data != null) {
				userdata = new String(data);
			}
			// Phone storage is read only when the SD card gave nothing.
			if (userdata == null) {
				byte[] Phonedata = Brasaria_Statics.GetDataFromPhone(context, "RandomDeviceId");
				if (Phonedata != null) {
					userdata = new String(Phonedata);
				}
			}
			if (userdata != null) {
				// 取出登陆账户信息
				try {
					JSONObject json = new JSONObject(userdata);
					deviceId = json.getString("RandomDeviceId");
					// Cached so later calls return without reading storage.
					Brasaria_Statics.Device_UniqueId = deviceId;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return deviceId;
	}

	/**
	 * 检测APP旧版本有无ImplicitLogon文件,有则删除。
	 * 
	 */
	private static void CheckOldData(Context context) {
		Logs.i("info", " CheckOldDataCheckOldData = ");
		String userdata_old = null;
		// Reads the legacy file from the SD card, then from phone storage, in the same order as
		// GetUserRandomDeviceId.
		byte[] data_old = Brasaria_Statics.GetDataFromSD("ImplicitLogon");
		if (data_old != null) {
			userdata_old = new String(data_old);
		}
		if (userdata_old == null) {
			byte[] Phonedata_old = Brasaria_Statics.GetDataFromPhone(context, "ImplicitLogon");
			if (Phonedata_old != null) {
				userdata_old = new String(Phonedata_old);
			}
		}
		try {
			if (userdata_old != null) {
				JSONObject json = new JSONObject(userdata_old);
				// Both copies are deleted only when the legacy JSON holds a device id; content
				// that is not valid JSON is left in place.
				if (json.has("RandomDeviceId")){
					Brasaria_Statics.DelFileToSD("ImplicitLogon");// 删除SD卡里的旧数据文件
					Brasaria_Statics.DelFileToPhone("ImplicitLogon");// 删除手机中的旧数据文件
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
