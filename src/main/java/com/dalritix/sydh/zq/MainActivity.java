/*
 * Activity that connects the Brasaria SDK to Unity and also starts voice, payment, push and
 * analytics helpers. onCreate stores itself in mMainActivity, then calls init, which registers the
 * Brasaria listener and reads which SDK features are enabled. Each listener callback that reports
 * to Unity builds a JSON object with KEY_EVENT and sends it with UnitySendMessage. Login success
 * also stores user, server and channel ids in static fields. Lifecycle events are forwarded to
 * Brasaria and, for pause, resume and destroy, to UMengSDK. Two static helpers save and load byte
 * arrays in app-private files.
 */
package com.dalritix.sydh.zq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.base.sdk.BaseActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * Bridges the Brasaria SDK, push, voice and analytics into Unity, storing login results in static
 * fields readable from anywhere.
 */
public class MainActivity extends BaseActivity {

	// 渠道id
	public static String Brasaria_channelId;
	// 服务器id
	public static String Brasaria_serverId;
	// 用户id
	public static String Brasaria_UserId;
	// 用户名
	public static String Brasaria_UserName;
	// 游戏资源版本
	private static final String gameResVer = "1";
	/**
	 * Set in onCreate and used by init and login to get the Brasaria entry, so both need onCreate
	 * to have run first.
	 */
	public static MainActivity mMainActivity;

	// 游戏版本信息
	private static final String gameVer = "1.0.0";
	public static final String ServerName = "DEMO测试";
	public static String ServerId = "10";
	// 当前登陆角色等级
	public static String RoleLv = "100";
	// 当前角色VIP等级 如果有的话
	public static String RoleVipLv = "6";

	private Handler mHandler = new Handler();

	/**
	 * Filled by init from the SDK's enabled-interface JSON. This code only sets them to true and
	 * never resets them.
	 */
	public static boolean cangocenter = false;
	public static boolean canlogout = false;
	public static boolean canswitchaccount = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before init(), which passes mMainActivity to Brasaria_Entry.getInstance.
		mMainActivity = this;
		init();

		// 初始化申请gcloud组件engine对象
		GCloudVoiceEngine.getInstance().init(this.getApplicationContext(), this);

		// 初始化pay类
		PayManager.InitPayManager(MainActivity.this,
				this.getApplicationContext());
		
		//初始化友盟SDK
		initUmengSDK();
		
		// Registers the device for push without an account; registerAccount binds a user id later.
		// Both callbacks are empty, so the result is not reported.
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
			}
			});
	}
	
	//绑定推送账号
	public void registerAccount(String uid){
		// Binds push to the given uid; success and failure are both ignored.
		XGPushManager.registerPush(this.getApplicationContext(), uid, new XGIOperateCallback() {
		@Override
		public void onSuccess(Object data, int flag) {
		}
		@Override
		public void onFail(Object data, int errCode, String msg) {
		}
		});
	}

	/**
	 * Registers the listener with resource version "1" and gameVer, then reads the enabled-feature
	 * list right away.
	 */
	@Override
	public void init() {

		///////// 初始化SDK
		Brasaria_Entry.getInstance(mMainActivity).Brasaria_Init(gameResVer,
				gameVer, "1", new Brasaria_CallBackListener() {
					// 初始化完成 通知Unity
					@Override
					public void Brasaria_InitSuccess() {
						// Init success sends only {"event":"init"}.
						JSONObject dataInfo = new JSONObject();
						try {
							dataInfo.put(KEY_EVENT, EVENT_INIT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(mUnityListenerObject,
								mUnityListenerMethod, dataInfo.toString());
					}

					// 用户登录成功 返回用户信息
					// UserName：用户名 UserId:用户id
					@Override
					public void Brasaria_LoginSuccess(String dataInfo,
							String userInfo) {
						Logs.i("info",
								"Brasaria_LoginSuccess, tokenId == " + dataInfo
										+ ", user data == " + userInfo);
						try {
							// userInfo must be JSON with string fields "userId" and "userName". If
							// one is missing, getString throws, no login message reaches Unity,
							// and the toast still shows. If only userName is missing,
							// Brasaria_UserId has already been updated.
							JSONObject userData = new JSONObject(userInfo);
							Brasaria_UserId = userData.getString("userId");
							Brasaria_UserName = userData.getString("userName");

							// Server and channel ids are read from the SDK after login, not taken
							// from the callback arguments.
							Brasaria_serverId = Brasaria_Entry.getInstance(
									MainActivity.this).getServiceId();
							Brasaria_channelId = Brasaria_Entry.getInstance(
									MainActivity.this).getChannelId();
							
							try {
								// The SDK's user object gets extra fields, so Unity receives one
								// message such as
								// {"userId":...,"userName":...,"event":"login","tokenId":...,"serviceId":...,"channelId":...}.
								// org.json drops a key whose value is null, so a null server or
								// channel id is left out.
								userData.put(KEY_EVENT, EVENT_LOGIN);
								userData.put("tokenId",dataInfo);
								userData.put("serviceId",Brasaria_serverId);
								userData.put("channelId",Brasaria_channelId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							UnityPlayer.UnitySendMessage(mUnityListenerObject,
									mUnityListenerMethod, userData.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					}

					// 用户登录失败
					@Override
					public void Brasaria_LoginFail(int code) {
						Logs.i("unity", "=======Brasaria_LoginFail, user code == "
								+ code);
						// Unity gets only the login_error event; the failure code is only logged.
						JSONObject dataInfo = new JSONObject();
						try {
							dataInfo.put(KEY_EVENT, EVENT_LOGIN_ERROR);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(mUnityListenerObject,
								mUnityListenerMethod, dataInfo.toString());
					}

					// 用户初始化失败
					@Override
					public void Brasaria_InitFail(int code) {
						// Init failure is only logged; Unity gets no message for it.
						Logs.i("unity", "=======Brasaria_InitFail, user code == "
								+ code);
					}

					// 退出游戏业务 退出游戏
					@Override
					public void Brasaria_ExitGame() {
						// Finishing leads to onDestroy, which ends the process.
						MainActivity.this.finish();
					}

					// 用户注销成功
					@Override
					public void Brasaria_LogoutSuccess() {
						// 完成注销成功逻辑处理
						Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_LONG)
								.show();
						JSONObject dataInfo = new JSONObject();
						try {
							dataInfo.put(KEY_EVENT, EVENT_LOGOUT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(mUnityListenerObject,
								mUnityListenerMethod, dataInfo.toString());
					}

					// 用户注销失败
					@Override
					public void Brasaria_LogoutFail(int code) {
						// 完成注销失败逻辑处理
						JSONObject dataInfo = new JSONObject();
						try {
							dataInfo.put(KEY_EVENT, EVENT_LOGOUT_ERROR);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(mUnityListenerObject,
								mUnityListenerMethod, dataInfo.toString());
					}

					// 切换账号 成功时通知Unity注销
					@Override
					public void Brasaria_SwitchingAccount(boolean Success,
							String dataInfo, String userInfo) {
						// A successful switch is reported to Unity as a plain logout. The new
						// dataInfo and userInfo are ignored and the static login fields keep their
						// old values until the next login.
						if (Success) {
							JSONObject dataJson = new JSONObject();
							try {
								dataJson.put(KEY_EVENT, EVENT_LOGOUT);
							} catch (Exception e) {
								e.printStackTrace();
							}
							UnityPlayer.UnitySendMessage(mUnityListenerObject,
									mUnityListenerMethod, dataJson.toString());
						} else {
							Toast.makeText(MainActivity.this, "切换账号失败",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void Brasaria_PayInventorySuccess(String dataInfo,
							String userInfo) {//获取消耗性道具信息
						
					}
				});
		
		
		
		// 获取sdk内置功能列表
		String mEnableInterface = Brasaria_Entry.getInstance(this)
				.Brasaria_GetEnableInterface();
		// Keys are read in the order UserCenter, SwitchAccount, Logout. getString throws on a
		// missing key, so a missing key leaves that flag and all later flags false.
		try {
			JSONObject mEnableInterfaceObject = new JSONObject(mEnableInterface);
			if ("Enabled".equals(mEnableInterfaceObject.getString("UserCenter"))){
				cangocenter=true;
				}
				if ("Enabled".equals(mEnableInterfaceObject
						.getString("SwitchAccount"))){
					canswitchaccount=true;
					}
				if ("Enabled".equals(mEnableInterfaceObject
						.getString("Logout"))){
					canlogout=true;
					}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	public void login(){
		try {
			// Only starts the SDK login; the result arrives later through Brasaria_LoginSuccess or
			// Brasaria_LoginFail.
			Brasaria_Entry.getInstance(mMainActivity).Brasaria_Login();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	@Override
	public void logout(){
		// Shows a toast only. Unity gets logout events solely from the SDK callbacks.
		Toast.makeText(this, "Android sdk-logout", Toast.LENGTH_LONG).show();
	};
	
	@Override
	public void pay(String payData){
		
	};
	
	

	/**
	 * The first argument to Brasaria_SetGameInfo is 1 here for role creation and 2 in RoleLogin for
	 * role login.
	 */
	public void RoleRegister(String GameServerName, String GameServerID, String GameRoleName, String GameRoleID, String GameRoleOrgLv,String GameRoleOrgVipLv) {
		// 游戏侧创建新角色时 调用该接口
		Brasaria_Entry.getInstance(this).Brasaria_SetGameInfo(1, GameServerName, GameServerID, GameRoleName, GameRoleID, GameRoleOrgLv, GameRoleOrgVipLv);
	}

	public void RoleLogin(String GameServerName, String GameServerID, String GameRoleName, String GameRoleID, String GameRoleOrgLv,String GameRoleOrgVipLv) {
		// 游戏侧 角色登陆时 调用该接口
		Brasaria_Entry.getInstance(this).Brasaria_SetGameInfo(2, GameServerName, GameServerID, GameRoleName, GameRoleID, GameRoleOrgLv, GameRoleOrgVipLv);
	}

	/**
	 * Passes useTips to the SDK. The activity is finished only in the listener's Brasaria_ExitGame
	 * callback.
	 */
	public void ExitGame(boolean useTips) {
		Brasaria_Entry.getInstance(this).Brasaria_ExitGame(useTips);
	}	
	
	

	@Override
	public void gameCenter(String gameCenterData) {
		Toast.makeText(this, "Android sdk-gamecenter", Toast.LENGTH_LONG).show();
	}

	// 保存文件
	public static boolean SaveDataToPhone(Context mContext, byte[] aFile,
			String filename) {
		// MODE_PRIVATE writes to the app's private file and replaces any existing content. Returns
		// true only after the write and both closes succeed; any IO error gives false.
		try {
			FileOutputStream fos = mContext.openFileOutput(filename,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			try {
				dos.write(aFile);
				dos.close();
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "SaveDataToPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 读取文件
	public static byte[] GetDataFromPhone(Context mContext, String filename) {
		// Copies the file one byte at a time until read returns -1. A missing file, an IO error or
		// an empty file all return null; a 0-byte file gives null, not an empty array.
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileInputStream fis = mContext.openFileInput(filename);
			DataInputStream dis = new DataInputStream(fis);

			try {
				int temp = -1;
				while ((temp = dis.read()) != -1) {
					baos.write(temp);
				}
				if (baos.size() > 0)
					data = baos.toByteArray();

				baos.close();
				dis.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "GetDataFromPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			Logs.i("info", "GetDataFromPhone is err , e == " + e);
		}

		return data;
	}

	/**
	 * Each lifecycle callback calls super first and then forwards to Brasaria; only pause, resume
	 * and destroy also reach UMengSDK.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Brasaria_Entry.getInstance(this).Brasaria_onPause();
		
		UMengSDK.GetInstance().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Brasaria_Entry.getInstance(this).Brasaria_onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Brasaria_Entry.getInstance(this).Brasaria_onResume();
		
		UMengSDK.GetInstance().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Brasaria_Entry.getInstance(this).Brasaria_onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Brasaria_Entry.getInstance(this).Brasaria_onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
		
		UMengSDK.GetInstance().onDestroy();
		// Runs after the SDK and analytics shutdown calls and ends the whole process, so every
		// static field here and in PayManager and UMengSDK is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
	     super.onActivityResult(requestCode, resultCode, data);
	     // A result with request code 12345 and RESULT_OK is kept from the SDK. Every other result
	     // goes to Brasaria, including 12345 with a non-OK code.
	     if (requestCode == 12345 && resultCode == RESULT_OK) 
	     {    
	    	  data.getData();
	    	 
	     }else {
	    	 Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode, resultCode, data);
	     }
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Brasaria_Entry.getInstance(this).Brasaria_onNewIntent(intent);
	}
	
	
	
	public void initUmengSDK()
	{
		 // Must run before UMengSDK.onResume, which uses the stored activity; onCreate runs before
		 // onResume, so this order holds.
		 UMengSDK.GetInstance().setUmengSDKContextAndActivity(getApplicationContext(), MainActivity.this);
	}
}
