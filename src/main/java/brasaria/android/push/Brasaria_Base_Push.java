package brasaria.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * 推送渠道基础类
 * Base of a push channel class; Brasaria_Push_Channels_Manage loads a subclass (public no-arg
 * constructor) by reflection and forwards these calls to it.
 */
public abstract class Brasaria_Base_Push {

	/**
	 * Init gets only a Context. The lifecycle methods below mirror the Activity callbacks of the
	 * same name.
	 */
	public abstract void Init(Context context);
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
	/**
	 * The values are passed on unchanged to the channel subclass.
	 */
	public abstract void Channel_Spreads(HashMap<String, Object> value);
}
