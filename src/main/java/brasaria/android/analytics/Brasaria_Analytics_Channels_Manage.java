/*
 * Loads an analytics implementation chosen by the build's channel and forwards activity lifecycle
 * events and log calls to it. init reads a package and class name through reflection from a fixed
 * channel-info class, instantiates the named Brasaria_Base_Analytics subclass and calls its Init.
 * The instance lives in a static field shared by every caller. Each forwarding method only logs
 * while that field is null: before init, after a failed load, or for the channel whose package
 * name makes init_BaseClass return 1. So init must run before the lifecycle calls, and calling it
 * again replaces the earlier instance.
 */
package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 渠道信息管理角色
 * 
 * 
 */
public class Brasaria_Analytics_Channels_Manage {
	private static final String TAG = "Brasaria_Analytics_Channels_Manage";

	/**
	 * Created lazily on the first getInstance call; the private constructor keeps this the only
	 * way to obtain an instance.
	 */
	private static Brasaria_Analytics_Channels_Manage mCharging = null;

	/**
	 * 根据引用返回需要的class
	 */
	private static Brasaria_Base_Analytics mCharging_Base = null;

	private Brasaria_Analytics_Channels_Manage() {
	}

	public static Brasaria_Analytics_Channels_Manage getInstance() {
		if (mCharging == null) {
			mCharging = new Brasaria_Analytics_Channels_Manage();
		}
		return mCharging;
	}

	public Brasaria_Base_Analytics getCharging_Base() {
		return mCharging_Base;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Cleared first, so a failed or skipped load leaves no stale instance from an earlier
		// init.
		mCharging_Base = null;
		try {
			Logs.i("info", "Analytics init_BaseClass  init+++++++++++++++++++++++++++++");
			// 根据渠道名读取channels，如果有某些初始化操作在使用前，请自行处理
			if (1 != init_BaseClass()) {
				if(mCharging_Base != null)
					mCharging_Base.Init();
			}
			
		} catch (ClassNotFoundException e) {
			// Class loading failures are logged and swallowed here, so init does not throw these
			// and the manager just stays without an instance.
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  ClassNotFoundException, e = " + e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  IllegalAccessException, e = " + e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  InstantiationException, e = " + e);
		}
	}

	/**
	 * 根据渠道名称使用不同的库
	 * 
	 * @return 1：为标准调用
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
		// 从渠道信息类读取packageName和className，用于引用渠道
		String packageName = null;
		String className = null;
		
		
		// This lookup sits outside the inner try, so a missing channel-info class propagates
		// ClassNotFoundException up to init.
		Class<?> infoClass = Class.forName("brasaria.android.channels.analyticsInfo.Brasaria_Channels_Info");
		try {
			Method method_package = infoClass.getDeclaredMethod("getPackageName");
			Method method_class = infoClass.getDeclaredMethod("getClassName");
			// Each getter is invoked on its own fresh instance of the info class, which therefore
			// needs an accessible no-argument constructor.
			packageName = (String) method_package.invoke(infoClass.newInstance());
			className = (String) method_class.invoke(infoClass.newInstance());
			Logs.i("info", "Analytics init_BaseClass  channels packageName = " + packageName + " ,className = " + className);
			//GW
			if (packageName != null && "brasaria.android.channels.GW".equals(packageName)) {
				return 1;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logs.i("info", "Analytics init_BaseClass  InvocationTargetException e = " + e);
		}

		// If Brasaria_Statics.IsNull reports either name as missing, for example after a caught
		// reflection error left it null, no class is loaded and 0 is still returned, so init skips
		// Init through its null check.
		if (Brasaria_Statics.IsNull(packageName) || Brasaria_Statics.IsNull(className)) {
			return 0;
		}
		// The names are joined with a dot, so package "a.b" and class "C" load "a.b.C"; that class
		// needs a public no-argument constructor and must extend Brasaria_Base_Analytics for the
		// cast to succeed.
		mCharging_Base = (Brasaria_Base_Analytics) Class.forName(packageName + "." + className).newInstance();

		return 0;
	}

	public void Destroyed() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->Destroyed() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.Destroyed();
		}
	}

	public void ConfigurationChanged(Configuration newConfig) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * 生命周期管理
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Like every forwarder in this class, this delegates only when an implementation was
		// loaded and otherwise just logs.
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onCreate(savedInstanceState);
		}
	}

	/**
	 * 生命周期管理
	 * 
	 */
	public void onStart() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onStart();
		}
	}

	/**
	 * 生命周期管理
	 * 
	 */
	public void onResume() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onResume() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onResume();
		}
	}

	/**
	 * 生命周期管理
	 * 
	 */
	public void onPause() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onPause() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onPause();
		}
	}

	/**
	 * 生命周期管理
	 * 
	 */
	public void onStop() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onStop() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onStop();
		}
	}

	/**
	 * 生命周期管理
	 * 
	 */
	public void onRestart() {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onRestart() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onRestart();
		}
	}

	/**
	 * Activtity OnActivityResult
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onNewIntent() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.onNewIntent(intent);
		}
	}

	/**
	 * 日志发送
	 * 
	 * @param logID
	 * @param logKey
	 * @param logValue
	 */
	public void Brasaria_SendAnalyticsInfoLog(String logID, String logKey, HashMap<String, Object> logValue) {
		// The three log arguments go through unchanged; without a loaded implementation the log
		// entry is dropped.
		if (mCharging_Base == null) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage--->onNewIntent() mCharging_Base is NULL!!!");
		} else {
			mCharging_Base.SendAnalyticsInfoLog(logID, logKey, logValue);
		}
	}

}
