/*
 * Shows an account web page in a dialog and, every time a page is shown, registers JavaScript
 * bridge handlers under fixed names so the page can read and change the accounts stored on the
 * device. Most handlers parse the JSON the page sends and compare its userId with the current user
 * held by the Brasaria_Entry_Model singleton. They then change that user or a saved record,
 * persist it with Brasaria_UserInfo.save and answer the page through the CallBackFunction. The
 * login handler loads the saved record for the requested id and starts a quick or credentials
 * login, and its answer comes later from the network callbacks. The device id handler answers at
 * once when an id is stored, or after a network request otherwise.
 */
package brasaria.android.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_CreateRandomDeviceId;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

/**
 * Suppresses lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi") 
public class Brasaria_Account_Webview extends Brasaria_Webview_Base{
	
	/**
	 * Starts empty; the device id handler sets it to the stored random device id, or to the token
	 * returned when a new one is created.
	 */
	public String UserRandomDeviceId = "";
	/**
	 * Replaced by a new instance on each invokeSdkUserLogin call, so it only ever holds the login
	 * started last.
	 */
	private 	Brasaria_Account_Net_Login mBrasaria_Account_Net_Login;
	/**
	 * Same lifetime as the field above: built again on each login request, and used only when the
	 * saved user is a tourist.
	 */
	private 	Brasaria_Account_Net_Login_Quick mBrasaria_Account_Net_Quick;
	
	/**
	 * Uses the translucent, full-screen, no-title theme when the caller gives none.
	 */
	public Brasaria_Account_Webview(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	/**
	 * Lets the caller choose the dialog theme.
	 */
	public Brasaria_Account_Webview(Context context, int theme) {
		super(context,theme);
	}
	
	/**
	 * Default full-screen theme, plus a close callback handed to the base class.
	 */
	public Brasaria_Account_Webview(Context context,Brasaria_Webview_Base_Close_callback close_event) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,close_event);
	}
	
	
	@Override
	public void show_webview(String url){
		super.show_webview(url);
		Logs.i("info", "show_webview url = "+url+"==========================================================");
		invokeSdkGetFastLoginDeviceId();
		invokeSdkGetLoginedUsers();
		invokeSdkDelUser();
		invokeSdkUserModifyNickNameNotify();
		invokeSdkUserModifyPasswordNotify();
		invokeSdkUserBindNotify();
		invokeSdkUserUpgradeNotify();
		invokeSdkUserLogin();
		invokeSdkUserUnBindNotify();
		invokeSdkRegisterNotify();
		invokeSdkUnreadMessageStatus();
	}

/*
	 * 未读消息
	 */
	private  void invokeSdkUnreadMessageStatus(){
		Logs.i("info", " invokeSdkUnreadMessageStatus");	
		mWebView.registerHandler("invokeSdkUnreadMessageStatus", new BridgeHandler() {
			
			@Override
			public void handler(String data, CallBackFunction callback) {
				Logs.i("info", " invokeSdkUnreadMessageStatus  start data =  "+data);		
				try {
					JSONObject messages = new JSONObject(data);	
					// The value is discarded, but getString throws when the key is absent, so a
					// payload without messageType ends in the "false" reply.
					messages.getString("messageType");
					int status = messages.getInt("status");
					if(status>0){
						BrasariaFloatManager.getInstance().mFeedBack = true;
						BrasariaFloatManager.getInstance().refresh();
					}else{
						BrasariaFloatManager.getInstance().mFeedBack = false;
						BrasariaFloatManager.getInstance().refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onCallBack("false");
					return;
				}
				
				callback.onCallBack("true");
			}
		});
	}
	/*
	 * 从试玩用户升级为注册用户以后，游戏将更新最新的用户信息
	 */
	public void invokeSdkUserUpgradeNotify(){
		mWebView.registerHandler("invokeSdkUserUpgradeNotify", new BridgeHandler() {
			
			@Override
			public void handler(String json, CallBackFunction callback) {
				Logs.i("info", " invokeSdkUserUpgradeNotify  start ,uid = "+Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				try {	
					JSONObject userinfo = new JSONObject(json);
					String uid = null;
					Logs.i("info", " invokeSdkUserUpgradeNotify  ,uid = "+userinfo.getString("userId"));
					// Checking the current id for null first keeps equals from being called on
					// null; a payload without userId throws here and skips to the catch.
					if((Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null) && Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){

						if(userinfo.has("userName"))
							Brasaria_Entry_Model.getInstance().userInfo.setUserName(userinfo.getString("userName"));
						// A password is copied only when the key is present and
						// Brasaria_Statics.IsNull does not reject its value, so an empty password
						// never overwrites the stored one.
						if(userinfo.has("password"))
							if(!Brasaria_Statics.IsNull(userinfo.getString("password")))
								Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userinfo.getString("password"));	
						if(userinfo.has("loginType"))
								Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(userinfo.getString("loginType"));
						if(userinfo.has("originalUserType"))
								Brasaria_Entry_Model.getInstance().userInfo.setOriginalUserType(userinfo.getString("originalUserType"));
						if(userinfo.has("currentUserType"))
								Brasaria_Entry_Model.getInstance().userInfo.setCurrentUserType(userinfo.getString("currentUserType"));
											
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}else{					
						// Reached when the ids differ or the current id is null; the page still
						// receives "true" if anything below throws.
						uid = userinfo.getString("userId");	
						Logs.i("info", " invokeSdkUserUpgradeNotify  ,uid = "+uid);
						if(uid!=null){
							Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, uid);
							// An id with no saved record is ignored without any error reported to
							// the page.
							if(mUserInfo!=null){
								
								if(userinfo.has("userName"))
									mUserInfo.setUserName(userinfo.getString("userName"));
								if(userinfo.has("password"))
									if(!Brasaria_Statics.IsNull(userinfo.getString("password")))
										mUserInfo.setUserPwd(userinfo.getString("password"));	
								if(userinfo.has("loginType"))
									mUserInfo.setUserloginType(userinfo.getString("loginType"));
								if(userinfo.has("originalUserType"))
									mUserInfo.setOriginalUserType(userinfo.getString("originalUserType"));
								if(userinfo.has("currentUserType"))
									mUserInfo.setCurrentUserType(userinfo.getString("currentUserType"));
																	
								mUserInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
								Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, mUserInfo);
							}
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				callback.onCallBack("true");
			}
		});
	}
	/*
	 * 游戏返回的绑定成功的通知
	 */
	public void invokeSdkUserBindNotify(){
		mWebView.registerHandler("invokeSdkUserBindNotify", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {
				Logs.i("info", " invokeSdkUserBindNotify  start ");
				try {
					
					JSONObject userinfo = new JSONObject(json);

					if((Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null) && Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						Brasaria_Entry_Model.getInstance().userInfo.setUserPhone(userinfo.getString("bindPhone"));	
						Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(userinfo.getString("bindEmail"));
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				callback.onCallBack("true");
			}
		});
	}
	
	/*
	 * 游戏返回的密码修改成功通知
	 */
	public void invokeSdkUserModifyPasswordNotify(){
		mWebView.registerHandler("invokeSdkUserModifyPasswordNotify", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {
				try {
					
					JSONObject userinfo = new JSONObject(json);

					if((Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null) && Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(userinfo.getString("password"));	
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				callback.onCallBack("true");
			}
		});
	}
	
	
	/*
	 * 游戏返回的修改昵称通知
	 */
	public void invokeSdkUserModifyNickNameNotify(){
		Logs.i("info", " invokeSdkUserModifyNickNameNotify start");
		mWebView.registerHandler("invokeSdkUserModifyNickNameNotify", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {
				try {
					
					JSONObject userinfo = new JSONObject(json);

					if((Brasaria_Entry_Model.getInstance().userInfo.getUserID()!=null) && Brasaria_Entry_Model.getInstance().userInfo.getUserID().equals(userinfo.getString("userId"))){
						Brasaria_Entry_Model.getInstance().userInfo.setUserNick(userinfo.getString("nickName"));	
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info", " invokeSdkUserModifyNickNameNotify end  onCallBack");
				callback.onCallBack("true");
			}
		});
	}	
	
	/*
	 * invokeSdkGetLoginedUsers 方法调用
	 */
	public   void invokeSdkGetLoginedUsers(){
		mWebView.registerHandler("invokeSdkGetLoginedUsers", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {	
				List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(Brasaria_Entry_Model.mActivity, false, false);
				JSONArray userlist = new JSONArray();
				for (Brasaria_UserInfo info : mUserList){
					userlist.put(JSpraseToBaseInfo(info));
				}		
				Logs.i("info", "invokeSdkGetLoginedUsers = "+userlist.toString());	
				callback.onCallBack(userlist.toString());
			}
		});
	}
	
	/*
	 * 游客帐号的DeviceId参数。
	 */
	public   void invokeSdkGetFastLoginDeviceId(){
		Logs.i("info", "invokeSdkGetFastLoginDeviceId registerHandler = ");
		mWebView.registerHandler("invokeSdkGetFastLoginDeviceId", new BridgeHandler() {
			@Override
			public void handler(String json, final CallBackFunction callback) {
				Logs.i("info", "invokeSdkGetFastLoginDeviceId url = ");
				String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
				// Set before the check, so the field holds the stored value even when that value
				// is empty and a new id is about to be requested.
				UserRandomDeviceId = DeviceId;
				if(Brasaria_Statics.IsNull(DeviceId)){
					Brasaria_Account_Net_CreateRandomDeviceId mBrasaria_Account_Net_CreateRandomDeviceId = 
					new Brasaria_Account_Net_CreateRandomDeviceId(Brasaria_Entry_Model.mActivity,new Brasaria_Account_Net.Account_Net_callback() {
						@Override
						public void Success(String token, JSONObject userinfo) {
							JSONObject JsonData = new JSONObject();
							try {
								UserRandomDeviceId = token;
								JsonData.put("deviceId",token);
							} catch (JSONException e) {
								e.printStackTrace();
							}				
							callback.onCallBack(JsonData.toString());
						}
					
						@Override
						public void Fail(int code, String msg) {
							JSONObject JsonData = new JSONObject();
							try {
								JsonData.put("deviceId","");
							} catch (JSONException e) {
								e.printStackTrace();
							}						
							callback.onCallBack(JsonData.toString());
						}
				});
					// The request starts only after its callback is built; the page's reply is
					// sent from Success or Fail, not from this handler.
					mBrasaria_Account_Net_CreateRandomDeviceId.CreateRandomDeviceId();
				}else{	
					JSONObject JsonData = new JSONObject();
					try {
						JsonData.put("deviceId",DeviceId);
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					callback.onCallBack(JsonData.toString());				
				}
			}
		});
	}

	@Override
	public void closeDialog() {
		Logs.i("info", " Brasaria_Account_Webview  closeDialog ");
		super.closeDialog();
	}
	
	
	
	/*
	 * 游戏通知平台删除用户登录信息
	 */
	public   void invokeSdkDelUser(){
		mWebView.registerHandler("invokeSdkDelUser", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {	
				Logs.i("info", " invokeSdkDelUser  arg0=   "+json);
				if(Brasaria_Statics.IsNull(json)){
					callback.onCallBack("true");
				}else{//游戏通知平台删除用户登录信息				
					try {
						JSONObject userData = new JSONObject(json);
						Logs.i("info", " userData =   "+userData.getString("userId"));
						Brasaria_UserInfo.deleteforid(Brasaria_Entry_Model.mActivity, userData.getString("userId"));
					} catch (JSONException e) {
						e.printStackTrace();
						Logs.i("info", " invokeSdkDelUser  e =   "+e.toString());
					}
					
					callback.onCallBack("true");
				}
			}
		});
	}
	
	
	
		/**
		 * Clears the phone or email of the current user when unBindType is "phone" or "email";
		 * other types and other ids leave data untouched. It answers "true" unless parsing fails,
		 * in which case it answers "false".
		 */
		private  void invokeSdkUserUnBindNotify(){
		mWebView.registerHandler("invokeSdkUserUnBindNotify", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {
				try {
					JSONObject UnBindNotify = new JSONObject(json);					
					
					String userid = UnBindNotify.getString("userId");
					String unBindType = UnBindNotify.getString("unBindType");
						
					// userid comes from getString and so cannot be null here, which makes calling
					// equals on it valid even when the current user id is null.
					if(userid.equals(Brasaria_Entry_Model.getInstance().userInfo.getUserID())){
						if("phone".equals(unBindType)){
							Brasaria_Entry_Model.getInstance().userInfo.setUserPhone("");	
							Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
						}else if("email".equals(unBindType)){
							Brasaria_Entry_Model.getInstance().userInfo.setUserEmail("");	
							Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
						}
					}
					callback.onCallBack("true");
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onCallBack("false");
				}
			}
		});
	}
	
	
	
	
	/*
	 * 游戏通知平台进行用户登录
	 */
	private  void invokeSdkUserLogin(){
		mWebView.registerHandler("invokeSdkUserLogin", new BridgeHandler() {
			@Override
			public void handler(String json, final CallBackFunction callback) {
				Logs.i("info", " invokeSdkUserLogin  arg0 =   "+json);
				String userid = null;
				if(Brasaria_Statics.IsNull(json)){//游戏通知平台进行用户登录fail		
						JSONObject data = new JSONObject();
						try {
							data.put("status","1");
							data.put("data", "");
							callback.onCallBack(data.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
				}else{
					Logs.i("info", " invokeSdkUserLogin  arg0 111=   ");
					try {
						JSONObject userData = new JSONObject(json);					
						// If parsing fails, userid stays null and the next check sends the status
						// "1" reply.
						userid = userData.getString("userId");
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}	
					Logs.i("info", " invokeSdkUserLogin  userid 111=   "+userid);
					if(Brasaria_Statics.IsNull(userid)){
							JSONObject data = new JSONObject();
							try {
								data.put("status","1");
								data.put("data", "");
								callback.onCallBack(data.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}else{//游戏通知平台进行用户登录do				
							Logs.i("info", " invokeSdkUserLogin  mBrasaria_Account_Net_Login 111=   ");
							// Both login helpers and all their callbacks are built before the user
							// lookup, even though at most one of them is started below.
							mBrasaria_Account_Net_Login = new Brasaria_Account_Net_Login(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback() {						
								// No reply is sent here; the page hears back only through Fail or
								// the Data_Response callbacks set below.
								@Override
								public void Success(String token, JSONObject userinfo) {
								}
								
								@Override
								public void Fail(int code, String msg) {
									//登录失败
									
									Logs.i("info", " invokeSdkUserLogin  mBrasaria_Account_Net_Login Fail code = "+code+" msg = "+msg);		
									// Nests the error in two levels. For example, code 500 with
									// msg "x" gives
									// {"status":"0","data":{"errorCode":500,"errorDesc":"x","status":"0","data":{}}}.
									JSONObject data = new JSONObject();	
									JSONObject data_fail = new JSONObject();
									try {									
										data_fail.put("errorCode", code);
										data_fail.put("errorDesc",msg);
										data_fail.put("status","0");
										data_fail.put("data", new JSONObject());
										data.put("status", "0");
										data.put("data", data_fail);
										callback.onCallBack(data.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							mBrasaria_Account_Net_Quick = new Brasaria_Account_Net_Login_Quick(Brasaria_Entry_Model.mActivity, new Brasaria_Account_Net.Account_Net_callback() {
							
								@Override
								public void Success(String token, JSONObject userinfo) {
										
								}					
								@Override
								public void Fail(int code, String msg) {
									Logs.i("info", " invokeSdkUserLogin  mBrasaria_Account_Net_Quick Fail=   ");
									// Same two-level error shape as the credentials login failure,
									// so the page handles both login kinds alike.
									JSONObject data = new JSONObject();	
									JSONObject data_fail = new JSONObject();
									try {									
										data_fail.put("errorCode", code);
										data_fail.put("errorDesc",msg);
										data_fail.put("status","0");
										data_fail.put("data", new JSONObject());	
										data.put("status", "0");
										data.put("data", data_fail);
										callback.onCallBack(data.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							
							// Empty data answers status "1". Anything else answers status "0",
							// with the data put in as a string, not parsed, so the page receives
							// it as a JSON string value.
							mBrasaria_Account_Net_Quick.setLogin_Net_callback(new Brasaria_Account_Net_Login_Quick.Login_Quick_Net_callback() {
								
								@Override
								public void Data_Response(String data) {
									JSONObject dataJson = new JSONObject();
									try {
										if(Brasaria_Statics.IsNull(data)){
											dataJson.put("status","1");
											dataJson.put("data", "");
										}else{
											dataJson.put("status","0");
											dataJson.put("data", data);
										}
										callback.onCallBack(dataJson.toString());
										Logs.i("info", " invokeSdkUserLogin t_Quick dataJson");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							// Mirrors the quick-login response shape for credentials login.
							mBrasaria_Account_Net_Login.setLogin_Net_callback(new Brasaria_Account_Net_Login.Login_Net_callback() {
								
								@Override
								public void Data_Response(String data) {
									JSONObject dataJson = new JSONObject();
									try {
										if(Brasaria_Statics.IsNull(data)){
											dataJson.put("status","1");
											dataJson.put("data", "");
										}else{
											dataJson.put("status","0");
											dataJson.put("data", data);
										}
										callback.onCallBack(dataJson.toString());
										Logs.i("info", " invokeSdkUserLogin dataJson");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							
							// Both Data_Response callbacks are attached before this point, so they
							// are in place before either request starts.
							Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, userid);
							
							Logs.i("info", " invokeSdkUserLogin mUserInfo  =  "+mUserInfo);
							if(mUserInfo==null){// 没有找到用户点  就提示用户登录失败
								JSONObject data = new JSONObject();
								try {
									data.put("status","1");
									data.put("data", "");
									callback.onCallBack(data.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}else{// 找到用户
								// Tourist accounts have no password login, so they go through
								// quick login keyed by the saved random device id.
								if(mUserInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist)
								{
									mBrasaria_Account_Net_Quick.Login_Quick(mUserInfo.getUserRandomDeviceId());
								}else{
									Logs.i("info", "  mUserInfo = "+mUserInfo);
									Logs.i("info", "  mUserInfo.getCurrentUserType() = "+mUserInfo.getCurrentUserType());
									
									// The constant-first equals also handles a null current type.
									// Only "phone" logs in with the phone number; any other value,
									// or null, uses the user name.
									if("phone".equals(mUserInfo.getCurrentUserType()))	{								
										mBrasaria_Account_Net_Login.Login(mUserInfo.getUserPhone(), mUserInfo.getUserPwd());
									}else{
										mBrasaria_Account_Net_Login.Login(mUserInfo.getUserName(), mUserInfo.getUserPwd());
									}
								}
							}		
					}	
				}
			}
		});
	}
	
	/*
	 * 游戏通知平台写入用户登录信息
	 */
	private  void invokeSdkRegisterNotify(){
		mWebView.registerHandler("invokeSdkRegisterNotify", new BridgeHandler() {
			@Override
			public void handler(String json, CallBackFunction callback) {	
				Logs.i("info", " invokeSdkRegisterNotify  start ");
				try {
					JSONObject userData = new JSONObject(json);	
					// Read before the user is changed, so a payload without loginType throws here
					// and leaves the stored user untouched.
					String logintype = userData.getString("loginType");
					
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Web(userData);
					Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);		
				
					if(logintype.endsWith("Register")){//注册
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					}else{
						if(logintype.endsWith("Login")){//登陆	
							Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
				callback.onCallBack("true");
			}
		});
	}
	
	
	/**
	 * Maps a saved user to the key names the page reads; invokeSdkGetLoginedUsers uses it for each
	 * saved user. Because org.json's put removes a key when the value is null, any getter
	 * returning null drops its key. The two user types go through getNotNull first, and if a put
	 * throws, the partly filled object is returned.
	 */
	public static JSONObject JSpraseToBaseInfo(Brasaria_UserInfo info){
		JSONObject userInfo = new JSONObject(); 
		try {
			userInfo.put("userId", info.getUserID());
			userInfo.put("userName", info.getUserName());
			userInfo.put("userPlatformId", info.getUserID_Other());
			userInfo.put("palmId", info.getUserPalmId());
			userInfo.put("nickName", info.getUserNick());
			userInfo.put("loginType", info.getUserLoginType());
			userInfo.put("bindPhone", info.getUserPhone());
			userInfo.put("bindEmail", info.getUserEmail());
			userInfo.put("bindTokenId", info.getUserToken());
			userInfo.put("needBindPhone", info.getBindPhoneisNeed());
			userInfo.put("isLimit", info.getUserIsLimit());
			userInfo.put("limitDesc", info.getUserLimitDesc());
			userInfo.put("loginTime", info.getUserLoginTime());
			userInfo.put("deviceId", info.getUserRandomDeviceId());
			userInfo.put("returnJson", info.getUserReturnJson());
			userInfo.put("originalUserType", Brasaria_Statics.getNotNull(info.getOriginalUserType()));
			userInfo.put("currentUserType", Brasaria_Statics.getNotNull(info.getCurrentUserType()));	
			//返回实名认证状态、身份证号和真实姓名
			userInfo.put("identityAuthStatus", info.getUserIdentity());
			userInfo.put("identityAuthIdNum", info.getUserIdentity_IdNum());
			userInfo.put("identityAuthRealName", info.getUserIdentity_RealName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userInfo;
	}

}
