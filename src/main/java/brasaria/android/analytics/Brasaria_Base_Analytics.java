/*
 * Defines the contract that a channel's analytics class implements: setup, the activity lifecycle
 * and result callbacks, and a logging call. Brasaria_Analytics_Channels_Manage creates the
 * subclass by name, so each subclass needs a public no-argument constructor.
 */
package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * 渠道信息基础类
 */
public abstract class Brasaria_Base_Analytics {

	protected static final String Log_Tag = "Analytics_Base_Charging";

	/**
	 * Called by the manager right after the subclass is instantiated.
	 */
	public abstract void Init();
	public abstract void Destroyed();
	public abstract void onConfigurationChanged(Configuration newConfig);
	public abstract void onCreate(Bundle savedInstanceState);
	public abstract void onStart();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onRestart();
	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent data);
	public abstract void SendAnalyticsInfoLog(String logID, String logKey, HashMap<String, Object> logValue);
}
