/*
 * Sets the contract for a channel implementation, which Brasaria_Channels_Manage holds as a single
 * instance and forwards login, pay, logout, exit, account switch, user center, floating frame,
 * role info, sharing and Activity lifecycle calls to. A channel must implement the abstract
 * methods. The concrete ones only log or return a fixed value, so a channel overrides just the
 * hooks it uses. Boolean results go back unchanged through the manager to its caller.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * Base for channel implementations. Brasaria_Channels_Manage creates the subclass by name through
 * its no-argument constructor, so every subclass needs a public one.
 */
public abstract class Brasaria_Base_Charging {
	protected static final String Log_Tag ="Base_Charging";

	/**
	 * 初始化
	 */
	public abstract void Init();

	/**
	 * 支付
	 * @return 在渠道支援的情況下返回true，否則false
	 */
	public abstract boolean Pay();

	/**
	 * 登陆
	 * @return 在渠道支援的情況下返回true，否則false
	 */
	public abstract boolean Login();

	/**
	 * 注销
	 */
	public abstract void logout();

	/**
	 * 退出
	 * @return 在渠道支援的情況下返回true，否則false
	 */
	public boolean Exit(){
		// Default false, which Brasaria_Channels_Manage.Exit() returns to its caller as is.
		return false;
	}

	/**
	 * 当前环境销毁,请执行相应的销毁操作
	 */
	public abstract void Destroyed();
	/**
	 * 程序切换到后台时
	 */
	public boolean Action_Pause(){
		// Default false; Brasaria_Channels_Manage.Action_Pause() drops the returned value, so only
		// the call itself reaches a channel.
		return false;
	}

	/**
	 * 切换账号
	 */
	public abstract void SwitchAccount();
	
	/**
	 * 用于获得渠道信息、不需要就不用管了
	 * @param dataString 渠道需要的数据
	 * @return 在渠道支援的情況下返回true，否则false
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject dataString);

	//====================================
	//以下的生命周期方法
	//====================================
	public abstract void onResume();
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onPause();
	public abstract void onRestart();
	
	public void onNewIntent(Intent intent){
		// Default only logs; override to react to a new intent delivered to the Activity.
		Logs.i("info", "onNewIntent()");
	}
	
	public abstract void onConfigurationChanged(Configuration newConfig);

	
	//====================================
	//以下分享方法
	//====================================
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
		Logs.i("info", "GoSnsShare, thirdType == " + thirdType + ", shareTitle == " + shareTitle
				+ ", shareContent == " + shareContent + ", shareLocalImgPath == " + shareLocalImgPath
				+ ", shareNetUrl == " + shareNetUrl);
	}
	// 打开用户中心
	public abstract void Goto_UserCenter();
	
	// 获取渠道支持功能
	public abstract String GetEnableInterface();

	// 发送角色信息
	public void sendRoleInfo(int type,String serverid, String rolename,String roleid) {
		Logs.i("info", "sendRoleInfo, type == " + type + ", serverid == " + serverid + ", rolename == " + rolename
				+ ", roleid == " + roleid);
	}

	// 显示悬浮框
	public abstract void ShowFloatFrame();


	// 关闭悬浮框
	public abstract void CloseFloatFrame();

	/**
	 * 我们的支付返回 想要是用得话重写之
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data){
		Logs.i("info", "Base_Charging onActivityResultBrasariaPay requestCode =" +requestCode +",resultCode = "+resultCode+",data = "+data);
	}

	/**
	 * 渠道扩展接口
	 *
	 * @param data 不定参数
	 * @return 返回参数
	 */
	public String Channel_Spreads(String... data) {
		// Logs and returns null, the same value the manager returns when no channel is loaded, so
		// a caller cannot tell the two cases apart by the result.
		Logs.i("info", "Base_Charging Channel_Spreads data =" + data);
		return null;
	}
	
	public String Channel_Spreads(HashMap<String,Object> value ,Object... data){
		// Same default as the String overload: logs and returns null.
		Logs.i("info", "Base_Charging Channel_Spreads data =" + data);
		return null;
	}

	/**
	 * 订单替换补发接口
	 */
	public void Channel_ReplaceOrder(){
		Logs.i("info", "Base_Charging do Channel_ReplaceOrder ");
	}


	/**
	 * 执行渠道单独的分发方法
	 * @param value 分发参数
	 */
	public boolean ChannelsDispatcher(Activity activity, HashMap<String,Object> value, Brasaria_DispatcherCallBack dispatcherCallBack){
		// Default false; the dispatcher callback is not called here.
		return false;
	}
	
	public boolean Channel_EnableMusic() {
		// Default true, matching the manager's result when no channel is loaded.
		return true;
	}


	/**
	 * Both hooks are empty by default; the manager forwards them only when a channel is loaded.
	 */
	public void onSaveInstanceState(Bundle outState){}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}
	
}
