/*
 * Acts as the one facade a game calls into. It keeps a single shared instance and stores the
 * current Activity in Brasaria_Entry_Model for the managers it forwards to: login, payment,
 * sharing, rank list, notices, analytics, push and lifecycle events. Brasaria_Init must run first.
 * It reads manifest meta-data, fills shared statics and model objects, sets up signing keys, then
 * starts a network init whose result comes back through mInit_Net_callback. On success,
 * Init_CallbackSuccess starts the update check and statistics, may run implicit logon, and replays
 * a login that was waiting on the init; on failure, offline handling runs. While useCheckLog is
 * true, many public calls also send a debug event through sendCheckLog.
 */
package brasaria.android.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.PushServer.Brasaria_AlarmServer_PushMsg;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.push.Ourplam_Push_Entry;
import brasaria.android.ranklist.Brasaria_RankList;
import brasaria.android.ranklist.Brasaria_RankList_ActivityCallBack;
import brasaria.android.ranklist.Brasaria_RankList_CallBack;
import brasaria.android.ranklist.Brasaria_RankList_ScoreCallBack;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.android.uitls.Brasaria_Permission;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

public class Brasaria_Entry {
/**
 * Tag used for most log lines in this class; sendCheckLog and the payment branch use their own
 * tags.
 */
private static final String TAG ="info";
/**
 * Starts at 0, the value of LOGINFLAG_BRASARIA; nothing in this class assigns it.
 */
public static int LoginFlag = 0 ;
public static final int LOGINFLAG_BRASARIA 		= 0 ;
public static final int LOGINFLAG_OTHER 		= 1 ;
/**
 * Replaced by initUpdateManager each time a network init succeeds, so only the newest update check
 * is held here.
 */
private UpdateManager mUpdateManager;
/**
 * Created lazily by getInstance and shared by all callers afterwards.
 */
private static Brasaria_Entry mBrasaria_Entry;
/**
 * Defaults to true. Brasaria_Init sets it to false only when the manifest meta-data "useCheckLog"
 * is exactly "NO" (case-sensitive), and this class never sets it back to true.
 */
public boolean useCheckLog = true;
/**
 * Raw meta-data text, null when the key is absent; implicit logon is skipped only when it equals
 * "NO".
 */
private String useImplicitLogon;
static {
	// Both native libraries load once, when the class is first initialised and before any instance
	// exists. The signing calls in Brasaria_Init go through brasaria_android_SdkJni, so they run
	// only after this block.
	System.loadLibrary("brasaria_sdk_a");  
	System.loadLibrary("dumpcrash");
}

/**
 * Every call overwrites Brasaria_Entry_Model.mActivity with act, even when the instance already
 * exists, so later SDK calls use the Activity most recently passed here. Pass the current Activity
 * again after it is recreated.
 */
public static Brasaria_Entry getInstance(Activity act){
	Brasaria_Entry_Model.mActivity = act;
        // The second null check inside the class lock keeps two threads that both passed the first
        // check from each creating an instance.
        if (mBrasaria_Entry == null) {
        	synchronized (Brasaria_Entry.class){
        		if (mBrasaria_Entry == null) {
        			mBrasaria_Entry = new Brasaria_Entry();
                    }
        	}
        }
        return mBrasaria_Entry;
}


/**
 * Only forwards to the payment module; nothing is checked or stored here.
 */
public void SetRoleInfo(String roleid,String rolename,String rolelv,String roleviplv,String serverid,String servername){
	Brasaria_Entry_Pay.getInstance().SetRoleInfo(roleid, rolename, rolelv, roleviplv, serverid, servername);
}

/**
 * 设置debug模式
 * @param debug
 */
public void SetDebug(boolean debug){
	// The flag is set on both true and false, but the toast appears only when debug is being
	// switched on.
	Brasaria_Statics.UseDebug = debug;
	if(debug){
		Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_box"), Toast.LENGTH_LONG) ;
	 }
}

/**
 * 设置是否显示日志
 * @param log
 */
public void SetLogs(boolean log){
	// Sets the shared log switch used by Logs; the notice toast appears only when logging is being
	// turned on.
	Logs.isShowLog = log;
	if(log){
		Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_setlog_true"), Toast.LENGTH_LONG) ;
	}
}

/**
 * Forwards unchanged to the account module, which owns the stored game and role values.
 */
public void Brasaria_SetGameInfo(int type,String gameservername, String gameserverid, String rolename, String roleid, String rolelv, String roleviplv){
	Brasaria_Entry_Account.Brasaria_SetGameInfo(type,gameservername, gameserverid, rolename, roleid, rolelv, roleviplv) ;
}


/**
 * Needs getInstance to have run first, because every step reads Brasaria_Entry_Model.mActivity.
 * Calling it again rebuilds the model objects and restarts the network init.
 */
@SuppressLint("InlinedApi") 
public void Brasaria_Init(String gameType,String gameVer,String gameResVer, Brasaria_CallBackListener listener) {
	// With a null listener nothing is initialised: no statics, keys or network init, so later
	// calls that need them find them unset.
	if(listener==null){
		Logs.e(TAG, "Brasaria_Init  mCallBackListener == null");
	}else{
		try{
			// Any exception while reading meta-data is caught below, so init goes on with
			// useCheckLog still true and useImplicitLogon unchanged. A missing meta-data bundle
			// falls into that same catch.
			ApplicationInfo appInfo=Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
	        if(appInfo!=null){
	        	useImplicitLogon = appInfo.metaData.getString("useImplicitLogon");
	        	Logs.i(TAG, "useImplicitLogon == "+useImplicitLogon);
	        	String usechecklog = appInfo.metaData.getString("useCheckLog");
	        	// Only the exact text "NO" turns check logging off; values such as "no" or "false"
	        	// leave it on.
	        	if(usechecklog != null && "NO".equals(usechecklog)){
	        		useCheckLog = false;
	        	}
				Logs.i(TAG, "useCheckLog == "+useCheckLog);
	        } 
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Stored globally; Brasaria_ExitGame later calls it directly when no tip dialog is wanted.
		Brasaria_Statics.mCallBackListener = listener;
		GameInfo.GameType = gameType;
		// Resets the login type and clears IsExecute so no state from an earlier init leaks into
		// this one; the net callbacks clear IsExecute again before retrying a login.
		Brasaria_Statics.GameRoleLoginType = 0;
		Brasaria_Statics.IsExecute = false;
		// Computed once per init from the Activity; later SIM changes are not picked up until
		// Brasaria_Init runs again.
		Brasaria_Statics.mSimType = Brasaria_Statics.getSimType(Brasaria_Entry_Model.mActivity);
		//用于初始化设备信息
		Brasaria_Entry_Model.getInstance().initMapPhoneInfo();
		//主要用于获取加密key
		brasaria_android_SdkJni.RunSign(Brasaria_Entry_Model.mActivity.getApplicationContext());
		// Read only after RunSign has run with the application context, and UpdateSecretKey then
		// runs with the key already stored in Brasaria_kkey.
		Brasaria_Statics.Brasaria_kkey = brasaria_android_SdkJni.getPublicKey();
		Brasaria_Statics.UpdateSecretKey();
		// Fresh user, heartbeat and game-info objects replace any from an earlier init;
		// getLoginType returns null until this line has run.
		Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
		Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();
		Brasaria_Entry_Model.getInstance().mGameInfo = new GameInfo();
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameResVersion(gameResVer);
		// The installed package version wins. gameVer is used only when that value is blank after
		// trimming, e.g. an empty package version with gameVer "1.0.3" stores "1.0.3".
		String ver = Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity).trim();
		if(Brasaria_Statics.IsNull(ver))
			ver = gameVer;
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameVersion(ver);
		//解析本地数据
		Brasaria_Entry_Model.getInstance().parseLocalData();
		//运营捕获程序异常/错误
		Brasaria_CrashHandler.getInstance().init(Brasaria_Entry_Model.mActivity);
		//初始化统计
		Brasaria_Statistics_Entry.getInstance().initStatisticsLog(Brasaria_Entry_Model.mActivity);
		//初始化联网数据
		Brasaria_Entry_Model.getInstance().netInitData = new NetInitData();
		// The callback is attached before start so the result of the INIT_NET_INIT request is
		// delivered to mInit_Net_callback.
		Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net = new Brasaria_Init_Net(mInit_Net_callback);
		// With no network the request is not sent at all, and offline handling runs with false on
		// the calling thread, the same argument used after a failed request.
		if(DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()){
			Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);
		}else{
			Brasaria_OfflineManager.getInstance().ManageOffline(false);
		}
		// Joins serviceId, channelId, deviceGroupId and localeId with no separator, e.g. 12, 3, 45
		// and 6 give "123456". It depends on parseLocalData having filled localInitData above.
		String pcode = (Brasaria_Entry_Model.getInstance().localInitData.serviceId)+""+Brasaria_Entry_Model.getInstance().localInitData.channelId
			+""+Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId+""+Brasaria_Entry_Model.getInstance().localInitData.localeId ;
		// Saves the versions, pCode, MAC from the phone info filled by initMapPhoneInfo, and
		// request header into default preferences; commit writes synchronously on the calling
		// thread.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("game_version", ver);
		editor.putString("gameres_version", gameResVer);
		editor.putString("pCode", pcode);
		editor.putString("Brasaria_Mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
		editor.putString("NetHeard",Brasaria_Statics.getHeader().toString());
		editor.commit();
		// Started after the preferences are written, so values saved just above are already stored
		// when it begins.
		Brasaria_AlarmServer_PushMsg.StartPullServer(Brasaria_Entry_Model.mActivity);
		Brasaria_Channels_Manage.getInstance().init();
		
		// Any permission results that come back reach the channel manager through
		// Brasaria_onRequestPermissionsResult.
		Brasaria_Permission.checkPermission(Brasaria_Entry_Model.mActivity,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);
		Logs.e(TAG, "Brasaria_Permission.checkPermission");
		// Records the three raw init arguments, not the resolved version saved above, so the log
		// can differ from "game_version".
		if(useCheckLog) {
			JSONObject j = new JSONObject();
			try {
				j.put("gameType", gameType);
				j.put("gameVer", gameVer);
				j.put("gameResVer", gameResVer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendCheckLog("Brasaria_Init", j.toString());
		}
		// Analytics channels are set up after the base channels, and the push SDK is set up last.
		Brasaria_Analytics_Channels_Manage.getInstance().init();
		//推送SDK初始化
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Init();
	}
}

  //自动升级
	private void initUpdateManager() {
		// The callback ignores UpdateFlag and shows the prompt web view only when CheckOpenPrompt
		// allows it, using the prompt URL from the network init data.
		mUpdateManager = new UpdateManager(Brasaria_Entry_Model.mActivity, new UpdateManager.UpdateCallback() {
			@Override
			public void Success(int UpdateFlag) {
				if(Brasaria_Prompt_Webview.CheckOpenPrompt()){
					Brasaria_Prompt_Webview mBrasaria_Prompt_Webview = new Brasaria_Prompt_Webview(Brasaria_Entry_Model.mActivity);
					mBrasaria_Prompt_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
				}
			}
		});
		// Runs only from Init_CallbackSuccess, so netInitData already holds the server response
		// that supplies this URL.
		mUpdateManager.checkUpdate(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "");

	}

	
	
/**
 * Init_CallbackSuccess also calls this to replay a login that had to wait for the network init,
 * and that replay sends a check log too.
 */
public void Brasaria_Login(){
	Brasaria_Entry_Account.Brasaria_Login();
	if(useCheckLog) {
		sendCheckLog("Brasaria_Login", "");
	}
	
}
/**
 * Unlike Brasaria_Login, this sends no check log; Init_CallbackSuccess calls it with the stored
 * name and password to replay a waiting login.
 */
public void Brasaria_Login_SupportPreApi(String name,String pwd){
	Brasaria_Entry_Account.Brasaria_Login_SupportPreApi(name, pwd);
}

public void Brasaria_Logout(){
	Brasaria_Entry_Account.Brasaria_Logout();
	if(useCheckLog) {
		sendCheckLog("Brasaria_Logout", "");
	}
}

/**
 * The callback is stored in mChargingResult before the payment is posted to the UI thread. When
 * called off the UI thread, the check log below can be sent before the payment flow has started.
 */
public void Brasaria_Pay(final String propId ,final String chargeCash,final String currencyType,final String propName,final String propCount,final String propDes,final String Gameurl,final String ExtendParams,final Brasaria_PaymentCallBack callBack,final String rolelv,final String roleviplv){
	Brasaria_Statics.mChargingResult = callBack;
	Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
	@Override
		public void run() {
			// Both branches make the same payment call; the first only adds a log line with the
			// amount.
			if(GameInfo.GameType == "1"){
				Logs.i("gw_dialog"," Pay chargeCash =  "+chargeCash);
				Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, null, null, ExtendParams, callBack,rolelv,roleviplv);
			
			}else{
				Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId, chargeCash, currencyType, propName, propCount, propDes, Gameurl, null, null, ExtendParams, callBack,rolelv,roleviplv);
			}
		}
	});
	if(useCheckLog) {
		JSONObject json = new JSONObject();
		try {
			json.put("propId", propId);
			json.put("chargeCash", chargeCash);
			json.put("currencyType", currencyType);
			json.put("propName", propName);
			json.put("propCount", propCount);
			json.put("propDes", propDes);
			json.put("Gameurl", Gameurl);
			json.put("ExtendParams", ExtendParams);
			json.put("rolelv", rolelv);
			json.put("roleviplv", roleviplv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendCheckLog("Brasaria_Pay", json.toString());
	}
	
}

/**
 * Same payment path as Brasaria_Pay, but it does not store the callback in mChargingResult, passes
 * null for Gameurl and both role levels, and sends no check log.
 */
public void Brasaria_Pay_Console(final String propId ,final String chargeCash,final String currencyType,final String propName,final String propCount,final String propDes,final String ExtendParams,final Brasaria_PaymentCallBack callBack){
	Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Brasaria_Entry_Pay.getInstance().Brasaria_Pay_FormSdk(propId, chargeCash, currencyType, propName, propCount, propDes, null, null, null, ExtendParams, callBack,null,null);
		}
	});
}

/**
 * Forwards to the account module, then sends the check log if enabled.
 */
public void Brasaria_SwitchAccount(){
	Brasaria_Entry_Account.Brasaria_SwitchAccount();
	if(useCheckLog) {
		sendCheckLog("Brasaria_SwitchAccount", "");
	}
}

public void Brasaria_GoCenter(){
	Brasaria_Entry_Account.Brasaria_GoCenter();
	if(useCheckLog) {
		sendCheckLog("Brasaria_GoCenter", "");
	}
}



/**
 * sendCheckLog and the "115" branch of Brasaria_SendAnalyticsInfoLog also send through this
 * statistics call.
 */
public void Brasaria_SendGameInfoLog(String logID,String logKey,HashMap<String, Object> logValue){
	Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logID,logKey,logValue);
}

public void Brasaria_SetSpecAttr(HashMap<String, String> specAttr){
	Brasaria_Statistics_Entry.getInstance().setSpecialAttributes(specAttr);
}

public void Brasaria_CleanSpecAttr(){
	Brasaria_Statistics_Entry.getInstance().cleanSpecialAttributes();
}

/**
 * Shows the channel's floating frame; Brasaria_CloseFrame hides it again.
 */
public void Brasaria_OpenFrame(){
	Brasaria_Channels_Manage.getInstance().ShowFloatFrame();
}

public void Brasaria_CloseFrame(){
	Brasaria_Channels_Manage.getInstance().CloseFloatFrame();
}


/**
 * shareData must be non-null. Keys are read on the UI thread, and a key that is absent comes out
 * as null from Bundle.getString and is passed on as null.
 */
public void Brasaria_GoSnsShare(final int thirdType,final Bundle shareData){
	Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			String shareTitle 		= shareData.getString("message_title"); 
			String shareContent 	= shareData.getString("message_content"); 
			String shareLocalImgPath= shareData.getString("local_img_path"); 
			String shareNetUrl 		= shareData.getString("net_url"); 
			Brasaria_Channels_Manage.getInstance().GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
		}
	});
}

/**
 * Shows the float window again as well as notifying the channel, analytics and push managers, in
 * that order.
 */
public void Brasaria_onRestart() {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onRestart");
	Brasaria_Channels_Manage.getInstance().onRestart();
	BrasariaFloatManager.getInstance().show();
	Brasaria_Analytics_Channels_Manage.getInstance().onRestart();
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onRestart();
	if(useCheckLog) {
		sendCheckLog("Brasaria_onRestart", "");
	}
}


public void Brasaria_onResume() {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onResume");
	// Closes the pay dialog through reflection by class name, so this class has no compile-time
	// link to it. Any reflection failure is only printed, and the flag is cleared either way, so
	// this runs at most once each time the flag is set.
	if(Brasaria_Statics.IsPayWxPay){
		try {
			String c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay";
			Class<?> pay_c = Class.forName(c_name);
			Method pay_m = pay_c.getDeclaredMethod("closeDialog");
			pay_m.invoke( pay_c.newInstance());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		Brasaria_Statics.IsPayWxPay = false;
	} 
	Brasaria_Channels_Manage.getInstance().onResume();
	// Shows the float window again, undoing the gone() call in Brasaria_onPause.
	BrasariaFloatManager.getInstance().show();
	if(useCheckLog) {
		sendCheckLog("Brasaria_onResume", "");
	}
	Brasaria_Analytics_Channels_Manage.getInstance().onResume();
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onResume();
}

public void Brasaria_onStart() {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onStart");
	Brasaria_Channels_Manage.getInstance().onStart();
	Brasaria_Analytics_Channels_Manage.getInstance().onStart();
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStart();
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onStart", "");
	}
}

public void Brasaria_onStop() {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onStop");
	Brasaria_Channels_Manage.getInstance().onStop();
	Brasaria_Analytics_Channels_Manage.getInstance().onStop();
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStop();
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onStop", "");
	}
}

public void Brasaria_onPause() {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onPause");
	Brasaria_Channels_Manage.getInstance().onPause();
	// Hides the float window while paused; Brasaria_onResume and Brasaria_onRestart show it again.
	BrasariaFloatManager.getInstance().gone();
	Brasaria_Analytics_Channels_Manage.getInstance().onPause();
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onPause();
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onPause", "");
	}
}


/**
 * The result goes to the op service, channels, analytics and push in turn, and the gateway payment
 * gets it last, after the check log.
 */
public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onActivityResult");
	Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
	Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
	Brasaria_Analytics_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onActivityResultBrasaria(requestCode, resultCode, data);
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onActivityResult", "");
	}
	Brasaria_GW_Pay.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
}

public void Brasaria_onNewIntent(Intent intent) {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onNewIntent");
	Brasaria_Channels_Manage.getInstance().onNewIntent(intent);
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onNewIntent(intent);
	Brasaria_Analytics_Channels_Manage.getInstance().onNewIntent(intent);
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onNewIntent", "");
	}
}


public void Brasaria_onDestroy() {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_Destroyed");
	// The float manager is reset before the channels are destroyed. The heartbeat is stopped only
	// if Brasaria_Init created it.
	BrasariaFloatManager.getInstance().reset();
	Brasaria_Channels_Manage.getInstance().Destroyed();
	//关闭统计
	Brasaria_Statistics_Entry.getInstance().destroyStatistics();
	Brasaria_Analytics_Channels_Manage.getInstance().Destroyed();
	//停止心跳
	if(Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null){
		Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
	}
	// Only asks the runtime for a collection; it does not wait for one.
	System.gc();
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onDestroy", "");
	}
}



public void Brasaria_onConfigurationChanged(Configuration newConfig) {
	Logs.i(TAG, "Brasaria_Entry, Brasaria_onConfigurationChanged");
	Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
	Brasaria_Analytics_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
	if(useCheckLog) {
    	sendCheckLog("Brasaria_onConfigurationChanged", "");
	}
}

/**
 * Runs on the UI thread. If the channel's Exit() returns true, the channel handles exit and
 * nothing more happens here. Otherwise the SDK exit dialog is shown, or, without a tip, the game
 * listener from Brasaria_Init is told to exit at once.
 */
public void Brasaria_ExitGame(final boolean usetip){
	Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Brasaria_LogoScreen_Activity.closeLogoActivity();
			if(!Brasaria_Channels_Manage.getInstance().Exit()){
				if(usetip){
				Brasaria_Exit mExit = new Brasaria_Exit(Brasaria_Entry_Model.mActivity);
				mExit.show();
				}else{
					Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
				}
			}
		}
	});
	// Sent from the calling thread, so it can go out before the posted exit step runs.
	if(useCheckLog) {
	    	sendCheckLog("Brasaria_ExitGame", "");
	}
	
}

/**
 * A blank channel answer is replaced by the default from GetEnableInterface(false,true,true), and
 * the check log is sent only when the channel supplied its own value.
 */
public String Brasaria_GetEnableInterface(){
	String res = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
	if(Brasaria_Statics.IsNull(res)){
		res = Brasaria_Statics.GetEnableInterface(false,true,true);
	}else{
		if(useCheckLog) {
	    	sendCheckLog("Brasaria_GetEnableInterface", "");
		}
	}
	return res;
}



public interface Init_NetFromPay_callback{
void Success();
void Fail(int code);
}




/**
 * Receives the result of Brasaria_Init_Net. The flag says which request finished, whether the
 * initial init or a retry raised by login.
 */
private Brasaria_Init_Net.Init_Net_callback mInit_Net_callback = new Brasaria_Init_Net.Init_Net_callback() {
	// Passes the request flag on so Init_CallbackSuccess can tell a plain init from one started
	// for a login.
	@Override
	public void InitSuccess(int flag) {
		Init_CallbackSuccess(flag) ;
	}
	@Override
	public void InitFail(int flag) {
		Logs.e(TAG, "start netInitData  response == null  flag = " +flag);
		// For the two login flags the pending login is abandoned: IsExecute is cleared, loading
		// stops, a toast shows and LoginFail reports Init_Fail. Other flags only stop the loading
		// view.
		if(flag == Brasaria_Init_Net.INIT_NET_LOGIN || flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO ){
			Brasaria_Statics.IsExecute = false;
			Brasaria_Loading.stop_Loading();
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"), Toast.LENGTH_SHORT);
			 Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Init_Fail, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Init_Fail"));
		}else{
			Brasaria_Loading.stop_Loading();
		}
		// Offline handling with false runs on a new thread after every failure, whatever the flag.
		new Thread(new Runnable() {
	        public void run() {
                 Brasaria_OfflineManager.getInstance().ManageOffline(false);
            }
        }).start();
		
	}
} ;




/**
 * Order matters: initUpdateManager and statistics both read netInitData, which this success has
 * just filled. Implicit logon for game type "2" runs on its own thread and is followed there by
 * offline handling with true.
 */
private void Init_CallbackSuccess(final int flag){
	initUpdateManager();
	Logs.i(TAG, "start netInitStatistics  flag = " +flag);
	Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());
	Brasaria_Channels_Manage.getInstance().Channel_ReplaceOrder();
	new Brasaria_Account_GetDeviceUniqueId(Brasaria_Entry_Model.mActivity).GetDeviceUniqueId();
	if("2".equals(GameInfo.GameType)){
		new Thread(new Runnable() {
		public void run() {
			// Skipped only when the meta-data value is exactly "NO"; a missing value (null) still
			// runs implicit logon.
			if(!"NO".equals(useImplicitLogon)){
				Logs.i(TAG, "go to ImplicitLogon");
				Brasaria_Entry_Pay.getInstance().ImplicitLogon(flag);
			}
            Brasaria_OfflineManager.getInstance().ManageOffline(true);
         }
	    }).start();
	}

	// Replays the login that started this init: INIT_NET_LOGIN calls Brasaria_Login, and
	// INIT_NET_LOGIN_USERINFO logs in with the name and password stored in Brasaria_Entry_Account.
	// IsExecute is cleared first, as in InitFail.
	if(flag == Brasaria_Init_Net.INIT_NET_LOGIN ){
		Brasaria_Loading.stop_Loading();
		Brasaria_Statics.IsExecute = false;
		Brasaria_Login();
	}else if(flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO ){
		Brasaria_Loading.stop_Loading();
		Brasaria_Statics.IsExecute = false;
		Brasaria_Login_SupportPreApi(Brasaria_Entry_Account.UserName,Brasaria_Entry_Account.UserPwd);
	}
	// Runs after every successful init, including those started for a login, and resends stored
	// debug logs.
	new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity).ReSendLogs();
}


/**
 * Both overloads hand their arguments to the channel manager and return its string result
 * unchanged.
 */
public String Brasaria_Channel_Spreads( String... arg){
	return Brasaria_Channels_Manage.getInstance().Channel_Spreads(arg);
}

public String Brasaria_Channel_Spreads(HashMap<String, Object> value, Object...arg){
	return Brasaria_Channels_Manage.getInstance().Channel_Spreads(value, arg);
}

/**
 * Stored globally for the channel code; a later call replaces the earlier callback.
 */
public void Brasaria_SetSpreadsCallBack( Brasaria_SpreadsCallBack callback){
	Brasaria_Statics.mSpreadsCallBack = callback;
}

/**
 * The channel decides whether game music is enabled; this only relays its answer.
 */
public boolean Brasaria_EnableMusic(){
	return Brasaria_Channels_Manage.getInstance().Channel_EnableMusic();
}

/**
 * Returns null until Brasaria_Init has created the user info.
 */
public String getLoginType(){
	return Brasaria_Entry_Model.getInstance().userInfo != null ? Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType() : null;
}


/**
 * Each rank list and notice call passes the current Activity together with the caller's callback
 * to its manager.
 */
public void Brasaria_RandListScore(int score ,int type, Brasaria_RankList_ScoreCallBack score_callBack){
	Brasaria_RankList.getInstance().Brasaria_OperatScore(Brasaria_Entry_Model.mActivity, score, type, score_callBack);
}

public void Brasaria_RankListAnyCompaign(Brasaria_RankList_CallBack rankList_callBack){
	Brasaria_RankList.getInstance().Brasaria_IsOperat(Brasaria_Entry_Model.mActivity, rankList_callBack);
}

public void Brasaria_OpenRankList(){
	Brasaria_RankList.getInstance().Brasaria_OpenRankList(Brasaria_Entry_Model.mActivity);
}

public void Brasaria_OpenRankListActivity(Brasaria_RankList_ActivityCallBack activityCallBack){
	Brasaria_RankList.getInstance().Brasaria_OpenRankListActivity(Brasaria_Entry_Model.mActivity, activityCallBack);
}

public void Brasaria_ActivityNoticeisNotice(Brasaria_ActivityNotice.ActivityNoticeListener activityNoticeListener){
	Brasaria_ActivityNotice.getInstance().Brasaria_isNotice(Brasaria_Entry_Model.mActivity, activityNoticeListener);
}

public void Brasaria_OpenActivityNoticeWebView(){
	Brasaria_ActivityNotice.getInstance().Brasaria_OpenNoticeWebView(Brasaria_Entry_Model.mActivity);
}


/**
 * Each config getter looks up one key through get_cfg_value; getGameAbout instead reads key
 * "about" in section "game" through get_info_value.
 */
public String getServiceId(){
	return Brasaria_Statics.get_cfg_value("serviceId");
}
public String getChannelId(){
	return Brasaria_Statics.get_cfg_value("channelId");
}
public String getChannelName(){
	return Brasaria_Statics.get_cfg_value("channelName");
}
public String getDeviceGroupId(){
	return Brasaria_Statics.get_cfg_value("deviceGroupId");
	
}
public String getOpId(){
	return Brasaria_Statics.get_cfg_value("opid");
	
}
public String getGameAbout(){
	return Brasaria_Statics.get_info_value("game","about");
	
}
public String getLocaleId(){
	return Brasaria_Statics.get_cfg_value("localeId");
	
}


/**
 * 礼包兑换接口
 * @param GiftCode  礼包码
 * @param url url
 * @param extendParams 扩展数据
 * @param mListener 回调
 */
public void Brasaria_GiftExchange(String GiftCode,String url,final String extendParams,final Brasaria_GiftExchangeCallBack mListener){
	// Checks run in order. A missing listener only shows a toast and returns, since there is
	// nothing to report to. No network reports NetWorkError, and a blank code reports
	// GiftExchange_GiftCode. The request starts only after all three pass.
	if(mListener == null){
		Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"),Toast.LENGTH_SHORT).show();
		return;
	}else if(!DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).NetworkIsAvailable()){
		Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork_ex"), Toast.LENGTH_SHORT).show();
		mListener.Brasaria_Fail(Brasaria_ErrorCode.NetWorkError);
		return;
	}else if(Brasaria_Statics.IsNull(GiftCode)){
		Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_libao_21185"), Toast.LENGTH_SHORT).show();
		mListener.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_GiftCode);
		return;
	}else{
		
		Brasaria_Charge_GetChargeInfo mGiftExchange = new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity);
		         mGiftExchange.start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
			@Override
			public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			}
			@Override
			public void GetChargeInfo_Res(int status, int code, JSONObject res) {
				Brasaria_Loading.stop_Loading();
				// Success only when code is 21000 and status is 0. packageId from the response
				// goes to the listener with the caller's extendParams, and a missing packageId
				// reports GiftExchange_Data instead.
				if(code ==  21000 && status == 0){
					try {
			    		  String packageId = res.getString("packageId");
			    		  mListener.Brasaria_Success(packageId, extendParams);
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    			mListener.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_Data);
		    		}
					return;
				}else{
					// The error text is looked up by code. For example code 21185 looks up string
					// "brasaria_libao_21185". With no such resource, a generic message ending in
					// "[21185]" is shown. In both cases the raw code goes to Fail.
					String s_error = "brasaria_libao_"+code;
					int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, s_error, "string") ;
					if(ErrorCodeID > 0){	
						Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, s_error), Toast.LENGTH_SHORT).show();	
					}else{
						Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_unknownerror")+"[" +code+"]" , Toast.LENGTH_SHORT).show();	
					}
					mListener.Brasaria_Fail(code);
					return;
				}
			}
		}, GiftCode, url,extendParams);	
	}
	
}
/**获取广告开关
 * 
 * @return
 */
public boolean Brasaria_ShowAdvertisement(){
	// Returns true only when getAdOpen() is exactly 1; every other value gives false. It reads
	// netInitData, so it needs Brasaria_Init first.
	return (Brasaria_Entry_Model.getInstance().netInitData.getAdOpen() == 1 ? true:false);
}


/**
 * Wraps the function name and its JSON argument text under "function" and "params" and sends them
 * as log "114" with key "sdk-debug". Calls without arguments send "" as params.
 */
private void sendCheckLog(String function, String json) {
	Logs.i("msg", "function == "+function+", json == "+json);
	HashMap<String, Object> map = new HashMap<String, Object>();
	map.put("function", function);
	map.put("params", json);
	Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("114", "sdk-debug", map);
}

//客服中心
public void EnterServiceQuestion(){
	// Opens the customer-service question page through the op service module.
	Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
}

/**
 * 系统权限回调
 * @param requestCode
 * @param permissions
 * @param grantResults
 */
public void Brasaria_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	// The only route in this class for permission results, including any from the check made in
	// Brasaria_Init.
	Brasaria_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
}

/**
 * 系统保存内容接口
 * @param outState
 */
public void onSaveInstanceState(Bundle outState){
	Brasaria_Channels_Manage.getInstance().onSaveInstanceState(outState);
}

/**
 * 调用渠道方法
 * @param activity
 * @param map
 * @param dispatcherCallBack
 * @return
 */
public boolean Brasaria_channelsDispatcher(Activity activity, HashMap<String, Object> map, Brasaria_DispatcherCallBack dispatcherCallBack){
	// Returns whatever the channel manager returns for the dispatched map.
	return Brasaria_Channels_Manage.getInstance().ChannelsDispatcher(activity, map, dispatcherCallBack);
}

/**
 * Both push calls go to the push entry built for the current Activity.
 */
public void Brasaria_GetPushToken(Brasaria_PushCallBack callback){
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_GetPushToken(callback);
}

public void Brasaria_PushChannel_Spreads(HashMap<String, Object> value){
	Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Channel_Spreads(value);
}


/**
 * 发送115 CP自定义事件上报接口
 * @param logKey 事件key 值
 * @param logValue 事件值
 */
@SuppressWarnings("deprecation")
public void Brasaria_SendAnalyticsInfoLog(String logKey,HashMap<String, Object> logValue){
	// With an analytics channel base present the event goes to that channel with an empty first
	// argument. Otherwise it becomes a "115" log whose eventParas is the JSON from HashMapToJson,
	// which is null for an empty map.
	Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog start");
	if(Brasaria_Analytics_Channels_Manage.getInstance().getCharging_Base() != null){
		Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base != null");
		Brasaria_Analytics_Channels_Manage.getInstance().Brasaria_SendAnalyticsInfoLog("", logKey, logValue);
	}else{
		HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("eventKey",logKey);
    	map.put("eventParas",HashMapToJson(logValue));
    	map.put("advertiserTo","");
		Brasaria_SendGameInfoLog("115","sdk-three-party-access",map);
		Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
	}
}

/**
 * Copies each entry into a JSONObject, e.g. {lv=5, gold=100} gives {"lv":5,"gold":100}, in HashMap
 * iteration order. An entry that put rejects is printed and skipped. An empty map returns null,
 * and so does a null map, because the exception from isEmpty is caught by the outer catch.
 */
private JSONObject HashMapToJson(HashMap<String, Object> LogValue){
	try{
		if(!LogValue.isEmpty()){
			JSONObject object =  new JSONObject();
			Iterator<String> iter = LogValue.keySet().iterator();
			while(iter.hasNext()) { 
			   String key = iter.next();
			   Object val = LogValue.get(key);
			   try {
				   object.put(key, val);
			   } catch (JSONException e) {
					e.printStackTrace();
			   }
			}
			return object;
		}
		return null;
	}catch(Exception e){
	}
	return null;
	
}

}
