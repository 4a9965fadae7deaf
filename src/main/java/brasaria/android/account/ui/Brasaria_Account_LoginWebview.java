/*
 * Shows the account web page as a login dialog and turns messages from that page into SDK login
 * results. After the URL is shown it registers two JS bridge handlers. invokeSdkLoginFinished
 * parses the page's login JSON into the shared user info, saves it and reports success, or reports
 * a data error. Success and Fail use the normal or the account-switching reports depending on
 * isSwittch, which callers set with SetisSwittch. Closing the dialog through closeDialog reports a
 * cancel, while internal closes go through close_LoginWeb and report none.
 */
package brasaria.android.account.ui;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_LoginWebview extends Brasaria_Account_Webview{
	/**
	 * When true, results go through the switching variants of the success and fail reports.
	 */
	private Boolean isSwittch = false;
	public String Logintype = null;
	private String UserId = null;
	public JSONObject TempLoginData = null;
	
	public Brasaria_Account_LoginWebview(){
		super(Brasaria_Entry_Model.mActivity, null);
	}
	/**
	 * 显示账户平台页面
	 * @param webview_url
	 */
 
	@Override
	public void show_webview(String webview_url) {
		// The handlers are registered on the parent's WebView after the parent's show_webview
		// returns.
		super.show_webview(webview_url);
		
		invokeSdkLoginSuccess();
		invokeSdkLoginFinished();
	}
	/**
	 * Closes through the parent directly, bypassing the override below, so finishing or failing a
	 * login does not also report Login_Cancel.
	 */
	private void close_LoginWeb(){
		super.closeDialog();
	}
	@Override
	public void closeDialog() {
		Logs.i("info", " Brasaria_Account_LoginWebview  closeDialog ");
		super.closeDialog();
		Fail(Brasaria_ErrorCode.Login_Cancel,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
		
	}
	@Deprecated
	public void invokeSdkLoginSuccess(){
		mWebView.registerHandler("invokeSdkLoginSuccess",new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				Logs.i("info", "invokeSdkLoginSuccess  arg0 = "+data);

				// Only acknowledges the page; no login state changes here.
				function.onCallBack("true");
			}
		});
	}
	public void invokeSdkLoginFinished(){
		mWebView.registerHandler("invokeSdkLoginFinished",new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction function) {
				Logs.i("info", "invokeSdkLoginFinished invokeSdkLoginFinished");
				
                JSONObject jsondata;
				try {
					jsondata = new JSONObject(data);
					// A second parse keeps a separate object for the success report, so removing
					// its password later leaves jsondata unchanged.
					TempLoginData = new JSONObject(data);
					// getString throws if loginType or userId is absent, which takes the error
					// path: the page gets "true", the dialog closes and ACCOUNT_DataError is
					// reported.
					Logintype = jsondata.getString("loginType");
					UserId =jsondata.getString("userId");
					
                	Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Web(jsondata);
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_Account_Net Response e = "+e.toString());
					function.onCallBack("true");

					close_LoginWeb();
					Fail(Brasaria_ErrorCode.ACCOUNT_DataError,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_http_error_nodata"));
					return;
				}catch(Exception e){
					e.printStackTrace();
					Logs.i("info", "Brasaria_Account_Net Response e = "+e.toString());
					function.onCallBack("true");

					close_LoginWeb();
					Fail(Brasaria_ErrorCode.ACCOUNT_DataError,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_http_error_nodata"));
					return;
				}
                Logs.i("info", "Brasaria_Account_WebviewBrasaria_Account_Webview  closeDialog");
                if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("speedy")){
    				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Tourist);
    			}else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("common")){
    				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
    			}else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")){
    				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
    			}else{
    				Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_OtherUser);
    			}
                if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist){
                	// A tourist whose page data lacks deviceId reuses the random device id saved
                	// for the same user id.
                	if(!jsondata.has("deviceId")){
                		Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
                		if(mUserInfo != null){
                			Brasaria_Entry_Model.getInstance().userInfo.setUserRandomDeviceId(mUserInfo.getUserRandomDeviceId());
                		}
                	}
                	
                }
                
                Logs.i("info", " invokeSdkLoginFinished  = "+Brasaria_Entry_Model.getInstance().userInfo.toString());
				// The user id goes in as the token argument. The page is answered and the dialog
				// closed only after success has been reported.
				Success(UserId,TempLoginData);
                

				function.onCallBack("true");
				close_LoginWeb();
				
			}
		});
	}
	public void SetisSwittch(Boolean Swittch){
		isSwittch = Swittch;
	}
    public void Success(String token,JSONObject userinfo){
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
		Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
		// The user info is saved first, then the password field is dropped from the JSON before
		// that JSON is passed to the success report.
		userinfo.remove("password");
		if(Brasaria_Entry_Model.getInstance().userInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist){
			Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
		}else{
			Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
		}
		// A switch success also resets the floating window manager before it is initialised and
		// shown again.
		if(isSwittch){
			Brasaria_Statics.SwitchingLoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), userinfo.toString());
			BrasariaFloatManager.getInstance().reset();
		}else{
			Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), userinfo.toString());
		}
		BrasariaFloatManager.getInstance().init();
		BrasariaFloatManager.getInstance().show();

 
	}
    public void Fail(int code,String msg){
    	if(isSwittch){
    		Brasaria_Statics.SwitchingLoginFail();
    	}else{
    		Brasaria_Statics.LoginFail(code, msg);
    	}
    }
	@Override
	protected void closeBtnOnClick() {
		// The close button leaves this login without a cancel report and starts the account switch
		// flow.
		close_LoginWeb();
		Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
	}

}
