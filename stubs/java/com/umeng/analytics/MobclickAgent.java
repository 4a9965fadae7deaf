// Stand-in for UMeng analytics' com.umeng.analytics.MobclickAgent (outside SDK, not shipped with
// this project). Every call is recorded in Calls as "<method> <arguments>", where the host and
// tests read it; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each call as a line in Calls instead of doing UMeng's analytics work. startWithConfigure
 * logs only the config's app key and channel and ignores its context, which UMeng itself needs in
 * order to start.
 */
public class MobclickAgent {

	public static class UMAnalyticsConfig {
		public final Context context;
		public final String appKey;
		public final String channelId;

		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
			this.context = context;
			this.appKey = appKey;
			this.channelId = channelId;
		}
	}

	public enum EScenarioType {
		E_UM_NORMAL
	}

	/** One line per call, oldest first. */
	public static final List<String> Calls = Collections.synchronizedList(new ArrayList<String>());

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}

	public static void setSessionContinueMillis(long millis) {
		Calls.add("setSessionContinueMillis " + millis);
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
		Calls.add("startWithConfigure " + config.appKey + " " + config.channelId);
	}

	public static void setDebugMode(boolean debug) {
		Calls.add("setDebugMode " + debug);
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Calls.add("setScenarioType " + name(context) + " " + type);
	}

	public static void onProfileSignIn(String provider, String uid) {
		Calls.add("onProfileSignIn " + provider + " " + uid);
	}

	public static void onProfileSignOff() {
		Calls.add("onProfileSignOff");
	}

	public static void onPageStart(String page) {
		Calls.add("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Calls.add("onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Calls.add("onResume " + name(context));
	}

	public static void onPause(Context context) {
		Calls.add("onPause " + name(context));
	}

	public static void onKillProcess(Context context) {
		Calls.add("onKillProcess " + name(context));
	}
}
