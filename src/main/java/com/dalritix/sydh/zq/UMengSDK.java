/*
 * Lazily created singleton around MobclickAgent analytics. setUmengSDKContextAndActivity stores
 * the context and activity in static fields. initUmengSDKParam and the onResume, onPause and
 * onDestroy hooks read them, so it must be called first. Login and Logout record profile sign-in
 * and sign-off.
 */
package com.dalritix.sydh.zq;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengSDK {

	static UMengSDK instance = null;
	private static Context mContext = null;
	private static Activity mActivity = null;

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static UMengSDK GetInstance() {
		if (null == instance) {
			instance = new UMengSDK();
		}
		return instance;
	}

	// 初始化传递activity和context
	public void setUmengSDKContextAndActivity(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	// 初始化友盟代码
	public static void initUmengSDKParam(String appKey, String channelId, boolean isDebug) {
		// 设置session间隔
		MobclickAgent.setSessionContinueMillis(1000);
		// Uses the stored mContext, so setUmengSDKContextAndActivity must already have run.
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(mContext, appKey, channelId);
		MobclickAgent.startWithConfigure(config);

		MobclickAgent.setDebugMode(isDebug);
		MobclickAgent.setScenarioType(mActivity, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public static void Login(String mProviderId, String mPlayerId) {

		// mProviderID//用户登录的平台代号 例如微信QQ 等
		// mPlayerID//用户的user id
		MobclickAgent.onProfileSignIn(mProviderId, mPlayerId);
	}

	public static void Logout() {
		MobclickAgent.onProfileSignOff();
	}

	/**
	 * The page name is always "MainActivity", whichever screen is shown.
	 */
	public void onResume() {
		MobclickAgent.onPageStart("MainActivity"); // 统计页面
		MobclickAgent.onResume(mActivity); // 统计时长
	}

	public void onPause() {
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(mActivity);
	}

	public void onDestroy() {
		MobclickAgent.onKillProcess(mContext);
	}

}
