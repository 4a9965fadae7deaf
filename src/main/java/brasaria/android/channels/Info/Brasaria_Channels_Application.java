/*
 * Sets up process-wide services when the app starts. attachBaseContext first installs the crash
 * handler through the static Brasaria_attachBaseContext, and onCreate then initializes the Matrix
 * SDK for the whole application.
 */
package brasaria.android.channels.Info;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import brasaria.android.c.Brasaria_CrashHandler;

public class Brasaria_Channels_Application extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.i("msg", "Brasaria_Channels_Application, attachBaseContext");
		Brasaria_attachBaseContext(this, this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs after attachBaseContext, so the crash handler is already registered when the
		// SDK starts.
		Matrix.initInApplication(this);
	}
	

	/**
	 * 初始化
	 */
	public static void  Brasaria_attachBaseContext(Application context, Context base){
		Log.i("msg", "Brasaria_Channels_Application, Brasaria_attachBaseContext");
		//注册游云崩溃上报
		Brasaria_CrashHandler.getInstance().init(base);
	}
	

}
