/*
 * Entry points for account login, quick login, implicit (hidden) login, registration and account
 * binding, each backed by a lazily created static network helper. A public call checks its input,
 * sets the shared mLoginFlag and starts a request on its helper. The helper later calls one of the
 * callback objects below. For the three login kinds, that callback clears its helper, so the next
 * call builds a new one, and uses mLoginFlag to send the result either to the normal login result
 * in Brasaria_Statics or to its implicit logon listener. Binding results go to the callback last
 * stored in Brasaria_Statics.mBingAccountResult.
 */
package brasaria.android.account;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net.Account_Net_callback;
import brasaria.android.account.net.Brasaria_Account_Net_BindAccount;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.account.net.Brasaria_Account_Net_Regist;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Account_Interface {

	/** 自动注册账号工具类 */
	private static Brasaria_Account_Net mLoginAuthority_Net = null;
	/** 普通登录工具类 */
	private static Brasaria_Account_Net_Login mLoginAuthority_Net_login = null;
	/** 快速注册 隐式登陆 */
	private static Brasaria_Account_Net_Login_Quick mLoginAuthority_Net_Quick = null;
	/** 注册账号工具类 */
	private static Brasaria_Account_Net_Regist mBrasaria_Account_Net_Regist = null;
	/** 绑定账号 */
	private static Brasaria_Account_Net_BindAccount mLoginAuthority_Net_BindAccount = null;
	/** 判断是否是普通快速登陆 */
	private static final int Login_Flag = 0;
	/** 判断是否是隐式快速登陆 */
	private static final int Login_Implicit_Flag = 1;
	/**
	 * Shared by all three login callbacks to pick between the normal login result and the implicit
	 * logon result, so each login call sets it before its request starts.
	 */
	private static int mLoginFlag = Login_Flag;

	/**
	 * 初始化
	 * */
	private static void init() {
		// Runs from Login_Quick each time a quick-login helper is built, so the password-change
		// helper is rebuilt along with it and always reports to mLogin_Net_callback.
		mLoginAuthority_Net = new Brasaria_Account_Net(Brasaria_Entry_Model.mActivity, mLogin_Net_callback);
	}

	/** 修改密码回调结果 */
	public static Account_Net_callback mLogin_Net_callback = new Account_Net_callback() {
		// Reports to whatever listener Brasaria_Statics.mChangePwdResult holds when the reply
		// arrives; token and userinfo are ignored.
		@Override
		public void Success(String token, JSONObject userinfo) {
			Brasaria_Statics.mChangePwdResult.Brasaria_Success();
		}

		@Override
		public void Fail(int code, String msg) {
			Brasaria_Statics.mChangePwdResult.Brasaria_Fail(code);
		}
	};

	/** 绑定账号回调结果 */
	private static Account_Net_callback mBindAccount_Net_callback = new Account_Net_callback() {
		// Forwards to the listener that the latest Brasaria_BindAccount call stored.
		@Override
		public void Success(String token, JSONObject userinfo) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Success();
		}

		@Override
		public void Fail(int code, String msg) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Fail(code);
		}
	};

	/** 注册登陆回调 */
	public static Account_Net_callback mLogin_Net_callback_Regist = new Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			// Clearing the helper first means the next Brasaria_Regist call builds a fresh one,
			// whether this request succeeded or failed.
			mBrasaria_Account_Net_Regist = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("userInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On a normal login the float window is initialised and shown before the session id
			// and the user info JSON text are reported; an implicit logon instead receives the
			// "userInfo" object itself and no window is shown.
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), info.toString());
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mBrasaria_Account_Net_Regist = null;
			// Only the normal path passes the server message on; the implicit listener gets the
			// code alone.
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
			}
		}
	};

	/** 快速登陆回调 */
	public static Account_Net_callback mLogin_Net_callback_Quick = new Account_Net_callback() {
		@Override
		public void Success(String token, JSONObject userinfo) {
			// Same clearing as the registration callback, so Login_Quick builds a new helper, and
			// runs init again, on its next call.
			mLoginAuthority_Net_Quick = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("userInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), info.toString());
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mLoginAuthority_Net_Quick = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
			}
		}
	};

	/** 登陆回调 */
	public static Account_Net_callback mLogin_Net_callback_login = new Account_Net_callback() {
		@Override
		public void Success(String token, JSONObject userinfo) {
			// Clearing here lets the next Brasaria_login call create a new login helper.
			mLoginAuthority_Net_login = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("userInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), info.toString());
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Success(info);
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mLoginAuthority_Net_login = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			} else {
				Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
			}
		}
	};

	/**
	 * 快速登陆
	 * */
	private static void Login_Quick() {
		// Both quick login and implicit login share this one helper, so a second call made before
		// the first reply reuses it and mLoginFlag holds whichever mode was set last.
		if (mLoginAuthority_Net_Quick == null) {
			init();
			mLoginAuthority_Net_Quick = new Brasaria_Account_Net_Login_Quick(Brasaria_Entry_Model.mActivity, mLogin_Net_callback_Quick);
		}
		// The device id from the quick-login helper is the only identity sent, so no name or
		// password is needed.
		String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		mLoginAuthority_Net_Quick.Login_Quick(DeviceId);
	}
	
	public static void Brasaria_login(final String name, final String pwd) {
		// The helper is built before the input is checked, so a rejected call still leaves it in
		// place for the next one.
		if (mLoginAuthority_Net_login == null) {
			mLoginAuthority_Net_login = new Brasaria_Account_Net_Login(Brasaria_Entry_Model.mActivity, mLogin_Net_callback_login);
		}
		if (Brasaria_Statics.IsNull(name) == true || Brasaria_Statics.IsNull(pwd) == true) {
			// 登陆失败
			Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_ErrorData,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_ErrorData"));
			return;
		}
		// Under the default charset (UTF-8 on Android) a character longer than one byte makes the
		// two lengths differ, for example "ab" gives 2 and 2 and passes, while "é" gives 1 and 2
		// and is rejected, so only single-byte characters get through.
		if (name.length() != name.getBytes().length
				|| pwd.length() != pwd.getBytes().length) {
			// 登陆失败
			Brasaria_Statics.LoginFail(
					Brasaria_ErrorCode.Login_ErrorData,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_LoginFail_Login_ErrorData"));
			return;
		}
		// Set only after validation, so a rejected call never changes which path a pending reply
		// takes.
		mLoginFlag = Login_Flag;
		mLoginAuthority_Net_login.Login(name, pwd);
	}

	/**
	 * 快速登陆
	 * */
	public static void Brasaria_Quicklogin() {
		// Makes the quick-login reply go to the normal login result.
		mLoginFlag = Login_Flag;
		Login_Quick();
	}

	/**
	 * 隐式登陆
	 * */
	public static void Brasaria_Quicklogin_Implicit() {
		// Makes the quick-login reply go to Brasaria_Statics.mImplicitLogon instead.
		mLoginFlag = Login_Implicit_Flag;
		Login_Quick();
	}

	/**
	 * 注册登陆
	 * */
	public static void Brasaria_Regist(final String name, final String pwd) {
		if (mBrasaria_Account_Net_Regist == null) {
			mBrasaria_Account_Net_Regist = new Brasaria_Account_Net_Regist(Brasaria_Entry_Model.mActivity,mLogin_Net_callback_Regist);
		}
		// Registration input errors use the Regist_ErrorData code but reuse the login error text
		// and are reported through the normal login result.
		if (Brasaria_Statics.IsNull(name) == true || Brasaria_Statics.IsNull(pwd) == true) {
			//登陆失败
			Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Regist_ErrorData, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_ErrorData"));
			return;
		}

		if (name.length() != name.getBytes().length|| pwd.length() != pwd.getBytes().length) {
			//登陆失败
			Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Regist_ErrorData, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_ErrorData"));
			return;
		}
		// Registration always reports as a normal login, so a success also shows the float window.
		mLoginFlag = Login_Flag;
		mBrasaria_Account_Net_Regist.Regist(name, pwd);
	}

	/**
	 * 绑定账号
	 * */
	public static void Brasaria_BindAccount(final String userName,
			final String userPwd, Brasaria_AuthorityCallBack result) {
		// With a null listener nothing is stored or sent.
		if (result != null) {
			// Stored in a shared static, so a later call replaces the listener that a
			// still-pending bind reply will reach.
			Brasaria_Statics.mBingAccountResult = result;
			if (mLoginAuthority_Net_BindAccount == null) {
				mLoginAuthority_Net_BindAccount = new Brasaria_Account_Net_BindAccount(
						Brasaria_Entry_Model.mActivity,mBindAccount_Net_callback);
			}
			if (Brasaria_Statics.IsNull(userName) == true || Brasaria_Statics.IsNull(userPwd) == true) {
				// Code 42 goes straight to the caller's callback, while a network result goes
				// through mBindAccount_Net_callback.
				Brasaria_Statics.mBingAccountResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData); // 绑定失败
				return;
			}
			mLoginAuthority_Net_BindAccount.BindAccount(userName, userPwd);
		}
	}
}
