/*
 * Drives the SDK's tourist, automatic and manual logins, then routes the server result. Tourist
 * and automatic logins show a dialog and wait 3000 ms before calling the quick or normal network
 * login, so the user can press the switch button first. The shared ClickSwittch flag carries that
 * cancellation to the delayed task. Both network objects report to the two callback fields. These
 * parse the reply into the shared user info and save it, then either report success and show the
 * floating windows or open a web page for upgrade, phone binding or identity checks. Failures
 * close any loading UI and fall back to Brasaria_Account.Login_autom.
 */
package brasaria.android.account.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Login {
	private Context mContext;
	private Brasaria_Account_Net_Login mBrasaria_Account_Net_Login;
	private Brasaria_Account_Net_Login_Quick mBrasaria_Account_Net_Quick;
	
	/**
	 * Last account or device id passed to a login. The tourist task reads this field when it
	 * fires, so a later login call within the delay changes which id it sends.
	 */
	private String mAccount;
	/**
	 * Password of the last login. The success callbacks copy whatever value is here into the
	 * shared user info.
	 */
	private String mPwd;
	/**
	 * Cleared by the switch button and set back to true by each delayed login. The delayed task
	 * sends its request only while this is still true.
	 */
	private boolean ClickSwittch = true;
	/**
	 * Delay in milliseconds between showing the auto-login dialog and sending the request, which
	 * gives the user time to switch accounts.
	 */
	private static final int Wait_time = 3000;
	private Brasaria_Account_AutoLogin_LoadDIalog mAutoLogin_LoadDIalog;
	private String Returninfo;
	
	public Brasaria_Account_Login(Context context){
		mContext = context;
		// The callback fields are assigned in field initializers, which run before this
		// constructor body, so they are already non-null here.
		mBrasaria_Account_Net_Login = new Brasaria_Account_Net_Login(mContext,mLogin_Net_callback_login);
		mBrasaria_Account_Net_Login.setLogin_Net_callback(null);
		mBrasaria_Account_Net_Quick = new Brasaria_Account_Net_Login_Quick(mContext,mLogin_Net_callback_Quick);
		mBrasaria_Account_Net_Quick.setLogin_Net_callback(null);
		
		mAutoLogin_LoadDIalog = new Brasaria_Account_AutoLogin_LoadDIalog(mContext,
				new Brasaria_Account_AutoLogin_LoadDIalog.onClickSwittchBtn_callback() {
			
					@Override
					public void onClick() {
						// Cancels any pending delayed login before closing the dialog and opening
						// the account switch flow.
						ClickSwittch = false;
						mAutoLogin_LoadDIalog.stop_Loading();
						Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
					}
				});
	}
	
	/**
	 * 游客登陆
	 * @param userid
	 */
	public void Login_TouristAuth(String userid){

		// A stored random device id means a tourist login with it after the cancellable delay.
		// Otherwise the saved record for userid is deleted and the quick login is sent at once
		// with the id as returned.
		String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		if(!Brasaria_Statics.IsNull(DeviceId)){
			TouristAuth(DeviceId);
		}else{
			Brasaria_UserInfo.deleteforid(Brasaria_Entry_Model.mActivity, userid);
			mBrasaria_Account_Net_Quick.Login_Quick(DeviceId);
		}
	}
	
	private void TouristAuth(final String RandomDeviceId){
		mAccount = RandomDeviceId;
		
		ClickSwittch = true;
		mAutoLogin_LoadDIalog.show(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_loading_tip_tourist"));
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Logs.i("info", "  RandomDeviceId = "+mAccount);
				if(ClickSwittch){
					mBrasaria_Account_Net_Quick.Login_Quick(mAccount);
				}
			}
		}, Wait_time);
	}
	/**
	 * 自动登陆
	 * @param username
	 * @param pwd
	 * @param mUserInfo
	 */
	public void Login_AutoLogin(final String username,final String pwd,Brasaria_UserInfo mUserInfo){
		
		String showName = "";
		ClickSwittch = true;
		mAccount = username;
		mPwd = pwd;
		// Picks the name shown in the dialog. Members get their phone or user name, and other
		// users get nickName from the saved return JSON. Every other case shows empty text,
		// including a missing nickName, whose exception is caught.
		if(mUserInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Member){
			if(mUserInfo.getCurrentUserType().equals("phone")){
				showName = mUserInfo.getUserPhone();
			}else{
				showName = mUserInfo.getUserName();
			}
		}else if(mUserInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser){
			JSONObject returnjson = mUserInfo.getUserReturnJson();
			if(returnjson != null){
				try {
					showName =  returnjson.getString("nickName");
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					
				}
  
			}
		}
		mAutoLogin_LoadDIalog.show(showName);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Logs.i("info", "  username = "+username);
				if(ClickSwittch){
					mBrasaria_Account_Net_Login.Login(username, pwd);
				}
			}
		}, Wait_time);
	}
	 
	/**
	 * Logs in at once, with no delay, no cancel window and no input checks, showing only the plain
	 * loading indicator.
	 */
	public void Brasaria_Login_SupportPreApi(String username,String pwd){
		mAccount = username;
		mPwd = pwd;
		showLoading();
		mBrasaria_Account_Net_Login.Login(username, pwd);
	}
	
	public void Login_auth(String username,String pwd){
		
		if(Brasaria_Statics.IsNull(username)){
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_regist_account_error"), Toast.LENGTH_SHORT);
		}
		else if(Brasaria_Statics.IsNull(pwd)){
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_regist_pwd_error"), Toast.LENGTH_SHORT);
		}else{
			// getBytes() uses the platform default charset, UTF-8 on Android, so any non-ASCII
			// character makes the byte count exceed the char count. "abc" gives 3 and 3 and is
			// sent, while "abé" gives 3 chars but 4 bytes and shows the error toast.
			if((pwd.length() == pwd.getBytes().length) && (username.length() == username.getBytes().length)){
				showLoading();
				mBrasaria_Account_Net_Login.Login(username, pwd);
			}else{
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
			}

		}
	}
	
	private static void showLoading(){
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_loading"),false);
	}
	/**
	 * Closes both kinds of loading UI, since either the auto-login dialog or the plain indicator
	 * may be showing, depending on which entry point started the login.
	 */
	private void CloseLoading(){
    	if(mAutoLogin_LoadDIalog != null){
    		mAutoLogin_LoadDIalog.stop_Loading();
    	}
    	Brasaria_Loading.stop_Loading();

	}

	// 快速登陆云端回调
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Quick = new Brasaria_Account_Net.Account_Net_callback() {
		

		@Override
		public void Success(String token, JSONObject userinfo) {

			// A null userinfo skips parsing and saving but still opens the upgrade page. Otherwise
			// the account is saved as an auto-login tourist before that page opens.
			CloseLoading();
			Logs.i("info", "mLogin_Net_callback_Quick Success");
			if(userinfo != null){
				JSONObject info;
				try {
					info = userinfo.getJSONObject("data");
					// The whole reply is parsed, not only its data object. A missing data object
					// reports ACCOUNT_DataError and returns before anything is saved.
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(userinfo);
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Statics.LoginFail(Brasaria_ErrorCode.ACCOUNT_DataError,Brasaria_GetResId.GetString(mContext, "brasaria_LoginFail_Login_Error"));
					return;
				} 
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
				Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
				Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
				Returninfo = info.toString();
				
			}
			Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
		}
		
		@Override
		public void Fail(int code,String msg) {
			Logs.i("info", "mLogin_Net_callback_Quick code = "+code +"  msg =  "+ msg);

			CloseLoading();
			// A quick-login failure falls back to the automatic login flow instead of reporting an
			// error here.
			Brasaria_Account.Login_autom(mContext);
		}
	};

	// 登陆回调
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login = new Brasaria_Account_Net.Account_Net_callback() {
	
		@Override
		public void Success(String token, JSONObject userinfo) {
			Logs.i("info", "mLogin_Net_callback_login Success");

			CloseLoading();
			JSONObject info;
			try {
				// If data is missing, the exception skips praseToBaseInfo_Server, reports
				// ACCOUNT_DataError and returns with nothing saved.
				info = userinfo.getJSONObject("data");
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics.LoginFail(Brasaria_ErrorCode.ACCOUNT_DataError,Brasaria_GetResId.GetString(mContext, "brasaria_LoginFail_Login_Error"));
				return;
			}
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
			// Maps the server account type: speedy becomes tourist, common and phone become
			// member, and any other value becomes other user.
			if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("speedy")){
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
			}else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("common")){
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
			}else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")){
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
			}else{
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_OtherUser);
			}
			// When the reply lacks returnJson, the value saved earlier for the same user id is
			// carried over so that the save below keeps it.
			if(!info.has("returnJson")){
				Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				Logs.i("info", "mLogin_Net_callback_login  uid = "+Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				if(mUserInfo != null && mUserInfo.getUserReturnJson() != null){
					if(!Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString())){
						Logs.i("info", "mLogin_Net_callback_login  returnJson = "+mUserInfo.getUserReturnJson()+"  ,uid = "+
								mUserInfo.getUserID());
						Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(mUserInfo.getUserReturnJson());
					}
				}
			}
			Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
			Returninfo = info.toString();
			
			// Routes in priority order. Other users go to the upgrade page, then a required phone
			// binding opens the bind page. Next, success is reported directly if an identity is
			// set or identity checks are off. Otherwise the identity page opens.
			if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_OtherUser){
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
			}else if(Brasaria_Entry_Model.getInstance().userInfo.getBindPhoneisNeed() == 1){
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_BindUrl());
			}else if(!"0".equals(Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity())
					&& !"-1".equals(Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity())
					|| Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuth() == NetInitData.Brasaria_Security_IdentityAuth_NO){
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), info.toString());	
					Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
					BrasariaFloatManager.getInstance().init();
					BrasariaFloatManager.getInstance().show();
							
			}else{
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
			}
 			
		}
		
		@Override
		public void Fail(int code,String msg) {
			Logs.i("info", "mLogin_Net_callback_login Fail  code = "+code);

			CloseLoading();
			Brasaria_Account.Login_autom(mContext);
		}
	};
	 
    public interface Login_callback{
    	public void Login_Success(int actid,String SessionId,JSONObject userinfo,boolean yobi,String partner_token);
    }	
}
