/*
 * Keeps one process-wide push interface object and forwards lifecycle, activity-result, new-intent
 * and spread-list calls to it. init finds the implementation by reflection: a fixed info class
 * supplies a package name and a class name, which are joined and instantiated as a
 * Brasaria_Base_Push. Until init succeeds the interface is null, and every forwarding method only
 * logs. Both the singleton and the interface sit in static fields, so a second init replaces the
 * interface for all callers.
 */
package brasaria.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Push_Channels_Manage 
{
	
	private static final String Log_Tag = "our_push"; // Log.i 的标识符，在LogCat中根据这个来过滤信息。
	private static final String Log_MSG = "Brasaria_Push_Channels_Manage >> ";

	private static Brasaria_Push_Channels_Manage mCharging = null; // 单例
	private static Brasaria_Base_Push mCharging_Base = null; // 推送渠道接口
	
	/**
	 * 构造
	 */
	private Brasaria_Push_Channels_Manage() 
	{
		
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static Brasaria_Push_Channels_Manage getInstance()
	{
		if (mCharging == null) 
		{
			// Double-checked creation; the lock is the monitor of Ourplam_Push_Entry.class rather
			// than this class, so it is shared with any code that locks on that class.
			synchronized (Ourplam_Push_Entry.class) 
			{
				if (mCharging == null) 
				{
					mCharging = new Brasaria_Push_Channels_Manage();
				}
			}
		}
		return mCharging;
	}
	
	
	/**
	 * 获取渠道接口功能类
	 * @return
	 */
	public Brasaria_Base_Push getCharging_Base()
	{
		return mCharging_Base;
	}
	
	
	/**
	 * 渠道管理
	 * @param pContext
	 */
	public void init(Context pContext)
	{
		// Cleared first so that a failed lookup leaves no interface from an earlier init in place.
		mCharging_Base = null;
		try 
		{
			Logs.i(Log_Tag, Log_MSG +"   init+++++++++++++++++++++++++++++");
			int init_Base_Flag = init_BaseClass();
			// init_BaseClass returns only 0, so this check passes whenever it returns without
			// throwing, and Init runs only when a class was actually loaded.
			if (init_Base_Flag != 1) 
			{
				if (mCharging_Base != null) 
				{
					mCharging_Base.Init(pContext);
				}
			}
		} catch (ClassNotFoundException e) 
		{
			// Raised when the info class or the named implementation is missing, and the interface
			// then stays null; a failed cast to Brasaria_Base_Push is not caught here and reaches
			// the caller.
			Logs.i(Log_Tag, Log_MSG +"ClassNotFoundException, e = " + e);
		} catch (IllegalAccessException e) 
		{
			Logs.i(Log_Tag, Log_MSG +"IllegalAccessException, e = " + e);
		} catch (InstantiationException e) 
		{
			Logs.i(Log_Tag, Log_MSG +"InstantiationException, e = " + e);
		}
	}

	/**
	 * 获取到对应渠道的推送接口
	 * @return  0
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("rawtypes")
	private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		String mPackageName = null; // 渠道功能类对应的PackageName
		String mClassName = null;   // 渠道功能类对应的ClassName
		
		Class<?> mChannels_API = Class.forName("brasaria.android.channels.Push.Info.Brasaria_Channels_Info");
		try 
		{
			// Both methods are looked up among the info class's own declared methods and each is
			// called on a new instance, so the class needs an accessible no-argument constructor.
			Method method_getPackage = mChannels_API.getDeclaredMethod("getPackageName");
			Method method_getClass = mChannels_API.getDeclaredMethod("getClassName");
			
			mPackageName = (String) method_getPackage.invoke(mChannels_API.newInstance());
			mClassName = (String) method_getClass.invoke(mChannels_API.newInstance());
			
			Logs.i(Log_Tag, Log_MSG +"  channels packageName = " + mPackageName + " ,className = " + mClassName);
		} catch (SecurityException e) {
			// These failures are only logged; the names stay null and the branch below creates no
			// interface.
			Logs.i(Log_Tag, Log_MSG +"  SecurityException e = " + e);
		} catch (NoSuchMethodException e) {
			Logs.i(Log_Tag, Log_MSG +"  NoSuchMethodException e = " + e);
		} catch (IllegalArgumentException e) {
			Logs.i(Log_Tag, Log_MSG +"  IllegalArgumentException e = " + e);
		} catch (InvocationTargetException e) {
			Logs.i(Log_Tag, Log_MSG +"  InvocationTargetException e = " + e);
		}
		
		// For example, package com.example.push and class PushImpl load com.example.push.PushImpl;
		// when IsNull reports either name, nothing is loaded and mCharging_Base stays null.
		if (Brasaria_Statics.IsNull(mPackageName) || Brasaria_Statics.IsNull(mClassName))
		{
			/*****************************************************************************************************************/
			/************* ! ! !   程序扩展时还需要在此处添加一些代码    ! ! !                                  *****************/
			/*****************************************************************************************************************/
		}else {
			// The class is named as package plus "." plus class name, needs a no-argument
			// constructor, and must implement Brasaria_Base_Push or the cast throws.
			mCharging_Base = (Brasaria_Base_Push) Class.forName(mPackageName+"."+mClassName).newInstance();
		}
		
		return 0;
	}
	
	/**
	 * 销毁
	 */
	public void Destroyed() 
	{
		// Every method from here on follows the same pattern: forward to the loaded interface, or
		// log and do nothing while it is null.
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->Destroyed() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.Destroyed();
		}
	}
	
	/**
	 * 重置屏幕大小调用。
	 * @param newConfig
	 */
	public void ConfigurationChanged(Configuration newConfig) 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onConfigurationChanged(newConfig);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onStart() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onCreate(savedInstanceState);
		}
	}
	
	/**
	 * 当Activity每次可见时调用。
	 */
	public void onStart() 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onStart() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onStart();
		}
	}

	/**
	 * 当Activity处于活动状态 可被用户操作，此时位于Activity Stack的栈顶 
	 */
	public void onResume() 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onResume() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onResume();
		}
	}
	
	/**
	 * 当Activity非活动状态 获得焦点，不可被操作
	 */
	public void onPause() 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onPause() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onPause();
		}
	}	
	
	/**
	 * 当Activity不可见 被另一个Activity覆盖（注意和onPause()的区别）。
	 */
	public void onStop() 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onStop() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onStop();
		}
	}

	public void onRestart() 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onRestart() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onRestart();
		}
	}
	
	/**
	 * 活动返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 再次接受执行
	 * @param intent
	 */
	public void onNewIntent(Intent intent) 
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->onNewIntent() mCharging_Base is NULL!!!");
		} 
		else 
		{
			mCharging_Base.onNewIntent(intent);
		}
	}
	
	/**
	 * 推广列表上报
	 * @param value
	 */
	public void Channel_Spreads(HashMap<String, Object> value)
	{
		if (mCharging_Base == null) 
		{
			Logs.i(Log_Tag, Log_MSG +"--->Channel_Spreads() mCharging_Base is NULL!!!");
		} 
		else 
		{
			// The same map object is handed over, so any change the implementation makes to it is
			// visible to the caller.
			mCharging_Base.Channel_Spreads(value);
		}
	}
	
}
