/*
 * Static entry points for the account flows: login, binding, switching, the user center, logout
 * and two state checks. Each flow reads shared state from the Brasaria_Entry_Model singleton,
 * meaning the stored user list, the current userInfo or the netInitData URLs. It then either hands
 * credentials to a Brasaria_Account_Login or opens a page in a login or account webview. The URL
 * or login call depends on the first stored user's login flag and on the current user's type.
 */
package brasaria.android.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Login;
import brasaria.android.account.ui.Brasaria_Account_LoginWebview;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

/**
 * 用户登录,绑定帐号,切换帐号,用户中心()
 * 
 * 
 */
public class Brasaria_Account {

	/**
	 * 自动登录（无本地帐号时启动登录webview）
	 * 
	 * @param context
	 */
	public static void Login(final Context context) {
		// Stored users are read through the shared activity, not the passed context. Only the
		// first entry of the list is ever used below.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo
				.getUserInfoList(
						Brasaria_Entry_Model.mActivity,
						false, false);

		Logs.i("info", " mUserList.size = " + mUserList.size());

		if (mUserList.size() > 0) {
			// 如果没登录
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			Logs.i("info",
					" mUserList.getUserLoginFlag = "
							+ mUserInfo.getUserLoginFlag());

			// Auto login happens only for the USER_LOGIN_AUTOM flag. Any other flag opens the
			// switch-login URL instead of the plain login URL.
			if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
				Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(
						Brasaria_Entry_Model.mActivity);

				// Tourists authenticate by user ID alone. Other users send the stored password
				// with their phone number when the current user type is exactly "phone", and with
				// their user name otherwise.
				if (mUserInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
					mBrasaria_Account_Login.Login_TouristAuth(mUserInfo
							.getUserID());
				} else if (mUserInfo.getCurrentUserType().equals("phone")) {
					mBrasaria_Account_Login.Login_AutoLogin(mUserInfo
							.getUserPhone(), mUserInfo.getUserPwd(),
							mUserInfo);
				} else {
					mBrasaria_Account_Login.Login_AutoLogin(mUserInfo
							.getUserName(), mUserInfo.getUserPwd(),
							mUserInfo);
				}
			} else {
				// 启动webview
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web
						.show_webview(Brasaria_Entry_Model
								.getInstance().netInitData
								.getAccount_SwittchLoginUrl());
			}

		} else {
			// 启动webview
			Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
			// With no stored users at all, the plain login URL is opened rather than the
			// switch-login one.
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model
					.getInstance().netInitData.getAccount_LoginUrl());
		}
	}

	/**
	 * Skips the stored-user check and always opens the switch-login page.
	 */
	public static void Login_autom(final Context context) {
		// 启动webview
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		mBrasaria_Account_Login_web
				.show_webview(Brasaria_Entry_Model.getInstance().netInitData
						.getAccount_SwittchLoginUrl());

	}

	/**
	 * 用户登录
	 * 
	 * @param context
	 * @param username
	 *            用户名
	 * @param pwd
	 *            密码
	 */
	public static void Login(final Context context, final String username,
			final String pwd) {

		// This helper is built with the caller's context, and the username and password go as
		// given to Brasaria_Login_SupportPreApi.
		Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(
				context);
		mBrasaria_Account_Login.Brasaria_Login_SupportPreApi(username,
				pwd);
	}

	/**
	 * 绑定帐号
	 * 
	 * @param context
	 */
	public static void BindAccount(final Context context,
			final Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback callback) {

		Brasaria_Account_Webview mBrasaria_Account_Login_web = new Brasaria_Account_Webview(
				context, callback);

		// Tourist and USER_TYPE_OtherUser accounts both get the upgrade URL, and every other type
		// gets the bind URL. The callback is handed to the webview as its close callback.
		if (Brasaria_Entry_Model.getInstance().userInfo
				.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
			// 如果为游客
			mBrasaria_Account_Login_web
					.show_webview(Brasaria_Entry_Model
							.getInstance().netInitData
							.getAccount_UpgradeUrl());
		} else if (Brasaria_Entry_Model.getInstance().userInfo
				.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
			// 如果为手机
			mBrasaria_Account_Login_web
					.show_webview(Brasaria_Entry_Model
							.getInstance().netInitData
							.getAccount_UpgradeUrl());
		} else {
			mBrasaria_Account_Login_web
					.show_webview(Brasaria_Entry_Model
							.getInstance().netInitData
							.getAccount_BindUrl());
		}
	}

	/**
	 * 绑定帐号(PAY)
	 * 
	 * @param context
	 */
	public static void BindAccount_PAY(final Context context,
			final Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback callback) {

		Brasaria_Account_Webview mBrasaria_Account_Login_web = new Brasaria_Account_Webview(
				context, callback);

		// Same choice as BindAccount, except that tourist and OtherUser accounts open the pay
		// upgrade URL.
		if (Brasaria_Entry_Model.getInstance().userInfo
				.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
			// 如果为游客
			mBrasaria_Account_Login_web
					.show_webview(Brasaria_Entry_Model
							.getInstance().netInitData
							.getPayUpgradeUrl());
		} else if (Brasaria_Entry_Model.getInstance().userInfo
				.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser) {
			// 如果为手机
			mBrasaria_Account_Login_web
					.show_webview(Brasaria_Entry_Model
							.getInstance().netInitData
							.getPayUpgradeUrl());
		} else {
			mBrasaria_Account_Login_web
					.show_webview(Brasaria_Entry_Model
							.getInstance().netInitData
							.getAccount_BindUrl());
		}
	}

	/**
	 * 切换帐号
	 * 
	 * @param context
	 */
	public static void SwitchAccount(final Context context) {

		// 启动webview
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		// The switch flag is set before show_webview. Login_autom opens the same URL without
		// setting it.
		mBrasaria_Account_Login_web.SetisSwittch(true);
		mBrasaria_Account_Login_web
				.show_webview(Brasaria_Entry_Model.getInstance().netInitData
						.getAccount_SwittchLoginUrl());
	}

	/***
	 * 用户中心
	 * 
	 * @param context
	 */
	public static void UserCenter(final Context context) {

		// Brasaria_Statics.IsNull on the current user ID decides between the user-ID-error string
		// for Brasaria_Toast.makeText and the account index page.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model
				.getInstance().userInfo.getUserID())) {
			// 如果帐号为空
			Brasaria_Toast
					.makeText(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId
									.GetString(
											Brasaria_Entry_Model.mActivity,
											"brasaria_tip_useriderror"),
							Toast.LENGTH_SHORT);
		} else {
			Brasaria_Account_Webview mWebview = new Brasaria_Account_Webview(
					context);
			mWebview.show_webview(Brasaria_Entry_Model
					.getInstance().netInitData
					.getAccount_index());
		}
	}
	/***
	 * 用户中心
	 * 
	 * @param context
	 */
	public static void UserCenter_Menu(final Context context) {
		 
		// Same guard as UserCenter, but this opens the account menu URL.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model
				.getInstance().userInfo.getUserID())) {
			// 如果帐号为空
			Brasaria_Toast
					.makeText(
							Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId
									.GetString(
											Brasaria_Entry_Model.mActivity,
											"brasaria_tip_useriderror"),
							Toast.LENGTH_SHORT);
		} else {
			Brasaria_Account_Webview mWebview = new Brasaria_Account_Webview(
					context);
			mWebview.show_webview(Brasaria_Entry_Model
					.getInstance().netInitData
					.getAccount_MenuUrl());
		}
	}

	/**
	 * The floating window is hidden before Brasaria_Statics.LogoutSuccess runs.
	 */
	public static void logout() {
		BrasariaFloatManager.getInstance().gone();
		Brasaria_Statics.LogoutSuccess();
	}

	/**
	 * True only for USER_TYPE_Member, so tourists and OtherUser accounts give false.
	 */
	public static boolean check_UserTYPE() {
		return Brasaria_Entry_Model.getInstance().userInfo
				.getUserType() == Brasaria_UserInfo.USER_TYPE_Member;
	}
	
	/**
	 * Reports a login whenever the current user ID is a non-empty string.
	 */
	public static boolean isLogin(){
		return !TextUtils.isEmpty(Brasaria_Statics
				.getNotNull(Brasaria_Entry_Model.getInstance().userInfo
						.getUserID()));
	}
}
