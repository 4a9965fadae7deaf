/*
 * Loads at most one channel implementation by reflection and forwards the game's SDK calls to it.
 * init() reads a package and class name from a Brasaria_Channels_Info class and sets
 * Brasaria_Statics.SDKVER. It then reports success at once (for the GW package or a missing info
 * class), creates the named channel, or reports failure through
 * Brasaria_Statics.mCallBackListener. The channel is kept in a static field, and every other
 * method checks it for null: when it is null they log and return a fixed default, otherwise they
 * delegate. init() must run first, or every forwarding method takes the null path.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Manage {
	private static final String TAG = "Brasaria_Channels_Manage";
	/**
	 * Records how far init_BaseClass() got, so init() can tell which Class.forName failed: 1 means
	 * the info class lookup, 2 the channel class lookup, 3 that the channel was created.
	 */
	private int step = 0;
	private Brasaria_Channels_Manage(){
	}
	private static Brasaria_Channels_Manage mCharging = null;
	/**
	 * Creates the manager on first use; later calls return the same object, while the channel it
	 * forwards to lives in the static mCharging_Base.
	 */
	public static Brasaria_Channels_Manage getInstance() {
		if (mCharging == null) {
			mCharging = new Brasaria_Channels_Manage();
		}
		return mCharging;
	}

	/**
	 * The loaded channel, or null when init() has not run, found the GW package, or failed; each
	 * forwarding method tests this before delegating.
	 */
	private static Brasaria_Base_Charging mCharging_Base = null;
	public void init(){
		// Clears any channel from an earlier init(), so a failed re-init leaves checkChannel()
		// false instead of forwarding to the old channel.
		mCharging_Base = null;
		step = 0;
		try {
			Logs.i("info", "init_BaseClass  init+++++++++++++++++++++++++++++");
			// Brasaria_Statics.mCallBackListener must be set beforehand, since every path except
			// the channel path calls it.
			int id = init_BaseClass();
			// 1 means the info class named the GW package: success is reported without creating a
			// channel, so mCharging_Base stays null.
			if(id == 1){
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			}else{
				if (mCharging_Base != null) {
					// When a channel was created, init() reports nothing itself; the result is
					// left to the channel's own Init().
					mCharging_Base.Init();
				}else{
					// 0 with no channel: the names were missing or the reflective calls failed.
					Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
				}
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  ClassNotFoundException, e = " + e);
			// step 1 means the info class itself is absent, which counts as success; a
			// ClassNotFoundException at step 2 means the named channel class is missing, which is
			// a failure.
			if (step == 1) {
				Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + Brasaria_Statics.GW_VER;
				Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			} else {
				Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  IllegalAccessException, e = " + e);
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  InstantiationException, e = " + e);
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
		}
	}

	/**
	 * True only after init() created a channel; false also on the GW path, where init() still
	 * reports success.
	 */
	public boolean checkChannel(){
		return mCharging_Base != null;
	}
	/**
	 * 获取渠道配置信息 初始化用于判断是否存在指定渠道
	 */
	public int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException {

		String packageName = null;
		String className = null;
		step = 1;
		Class<?> infoClass = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");
		step = 2;
		try {
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");
			Method method_ver = infoClass.getDeclaredMethod("getChannelsVer");

			// Each getter runs on a fresh instance, so the info class needs an accessible
			// no-argument constructor; if it has none, IllegalAccessException or
			// InstantiationException goes out to init().
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			String ver = (String) method_ver.invoke(infoClass.newInstance());
			// Example: VER "3.1" and a channel version "2" give SDKVER "3.1.2"; if an earlier
			// getter throws, this line is skipped and SDKVER keeps its previous value.
			Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + ver;
			Logs.i("info", "init_BaseClass  channels packageName = " + packageName + " ,className = "+className + " , Brasaria_Statics.SDKVER = " +Brasaria_Statics.SDKVER);
			// Only this exact package name selects the built-in path; any other name falls through
			// to class loading below.
			if(packageName != null && "brasaria.android.channels.GW".equals(packageName)){
				return 1;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.i("info", "init_BaseClass  InvocationTargetException e = " + e);
		}
		// Both names must pass Brasaria_Statics.IsNull, otherwise no channel is created and 0 is
		// returned.
		if (!Brasaria_Statics.IsNull(packageName) && !Brasaria_Statics.IsNull(className)) {
			// Joins the names, e.g. package "a.b" and class "Pay" give "a.b.Pay"; a missing class
			// throws ClassNotFoundException while step is still 2.
			mCharging_Base = (Brasaria_Base_Charging) Class.forName(packageName + "." + className).newInstance();
			step = 3;
		}

		// 0 covers both a created channel and no channel; init() tells them apart by checking
		// mCharging_Base.
		return 0;
	}

	/**
	 * 执行渠道的支付方式
	 */
	public boolean Pay() {
		// Every forwarding method below follows this pattern: with no channel it logs and returns
		// a default (false here), otherwise it returns the channel's result unchanged.
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Pay() mCharging_Base is NULL!!!");
			return false;
		}

		return mCharging_Base.Pay();
	}

	/**
	 * 执行渠道的登陆方法
	 */
	public boolean Login() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Login() mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Login();
	}

	/**
	 * 执行渠道销毁的方法
	 */
	public void Destroyed() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Destroyed() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Destroyed();
	}


	public void ConfigurationChanged(Configuration newConfig) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onConfigurationChanged(newConfig);
	}

	/**
	 * 执行渠道退出的方法
	 */
	public boolean Exit() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Exit() mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Exit();
	}

	/**
	 * 执行渠道切换账号的方法
	 */
	public String SwitchAccount() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->SwitchAccount() mCharging_Base is NULL!!!");
			// "brasaria" tells the caller that no channel handled the switch. "channel" means the
			// channel's SwitchAccount() was called.
			return "brasaria";
		}

		mCharging_Base.SwitchAccount();
		return "channel";
	}

	/**
	 * 执行渠道打开用户中心的方法
	 */
	public void Goto_UserCenter() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Goto_UserCenter() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.Goto_UserCenter();
	}

	/**
	 * 分析各渠道需要的参数
	 *
	 * @param data 渠道需要的数据
	 */
	public boolean Analysis_ChargrInfo(JSONObject data) {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->Analysis_ChargrInfo() mCharging_Base is NULL!!!");
			return false;
		}
		return mCharging_Base.Analysis_ChargrInfo(data);
	}

	/**
	 * 执行渠道退出登录的方法
	 */
	public void logout() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->logout() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.logout();
	}

	public void onStart() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onStart() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.onStart();
	}

	public void onResume() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onResume() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.onResume();
	}

	public void onPause() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onPause() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.onPause();
	}

	public void onStop() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onStop() mCharging_Base is NULL!!!");
			return;
		}

		mCharging_Base.onStop();
	}

	public void onRestart() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onRestart() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRestart();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if(mCharging_Base == null){
			Logs.i("info", TAG + "--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
			return;
		}


		mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);

	}
	
	public void onNewIntent(Intent intent){
		if(mCharging_Base == null){
			Logs.i("info", TAG + "--->onNewIntent() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onNewIntent(intent);
	}

	public String GetEnableInterface(){
		if(mCharging_Base==null){
			Logs.i("info", TAG + "--->GetEnableInterface() mCharging_Base is NULL!!!");
			// Empty string, not null, when no channel is loaded.
			return "";
		}

		return mCharging_Base.GetEnableInterface();
	}
	
	public void Action_Pause(){
		if(mCharging_Base==null){
			Logs.i("info", TAG + "--->Action_Pause() mCharging_Base is NULL!!!");
			return;
		}
		// The channel's boolean result is dropped here.
		mCharging_Base.Action_Pause();
	}

	public void ShowFloatFrame() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->ShowFloatFrame() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.ShowFloatFrame();
	}

	public void CloseFloatFrame() {
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->CloseFloatFrame() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.CloseFloatFrame();
	}

	public void SendRoleInfo(int type,String serverid,String rolename,String roleid){
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->SendRoleInfo() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.sendRoleInfo(type, serverid, rolename, roleid);
	}

	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
		if(mCharging_Base == null) {
			Logs.i("info", TAG + "--->GoSnsShare() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.GoSnsShare(thirdType,shareTitle,shareContent,shareLocalImgPath,shareNetUrl);
	}

	/**
	 * 渠道扩展接口
	 */
	public String Channel_Spreads(String... arg){
		if(mCharging_Base == null){
			Logs.i("info", TAG + "--->Channel_Spreads() mCharging_Base is NULL!!!");
			// null is also what the base channel returns by default, so the result does not show
			// whether a channel ran.
			return null;
		}

		return mCharging_Base.Channel_Spreads(arg);
	}
	
	public String Channel_Spreads(HashMap<String,Object> value ,Object... data){
		if(mCharging_Base == null){
			Logs.i("info", TAG + "--->Channel_Spreads() mCharging_Base is NULL!!!");
			return null;
		}
		
		return mCharging_Base.Channel_Spreads(value ,data);
	}
	
	public void Channel_ReplaceOrder(){
		if(mCharging_Base == null){
			Logs.i("info", TAG + "--->Channel_ReplaceOrder() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.Channel_ReplaceOrder();
	}
	
	public boolean Channel_EnableMusic(){
		if(mCharging_Base == null){
			Logs.i("info", TAG + "--->Channel_EnableMusic() mCharging_Base is NULL!!!");
			// Defaults to true when no channel is loaded, so music stays enabled.
			return true;
		}
		
		return mCharging_Base.Channel_EnableMusic();
	}

	public void onSaveInstanceState(Bundle outState){
		if(mCharging_Base==null){
			Logs.i("info", TAG + "--->onSaveInstanceState() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onSaveInstanceState(outState);
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->onRequestPermissionsResult() mCharging_Base is NULL!!!");
			return;
		}
		mCharging_Base.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 渠道单独的分发方法 用于执行 功能 返回参数看接口实现
	 */
	public boolean ChannelsDispatcher(Activity activity, HashMap<String,Object> value ,Brasaria_DispatcherCallBack dispatcherCallBack){
		if (mCharging_Base == null) {
			Logs.i("info", TAG + "--->ChannelsDispatcher() mCharging_Base is NULL!!!");
			// Without a channel the dispatcher callback is not called; false is the only signal
			// the caller gets.
			return false;
		}
		
		return mCharging_Base.ChannelsDispatcher(activity ,value ,dispatcherCallBack);
	}
	
}
