/*
 * Application subclass that installs the crash handler as soon as a base context is attached, then
 * starts an analytics module and a push module by looking up their classes by name at runtime.
 * attachBaseContext runs first and hands the base context to Brasaria_CrashHandler. onCreate then
 * calls init_Analytics and init_Push, and both go through init_Application. The context those
 * modules receive is the mApplication field, so setApplication must run before onCreate or they
 * are given null. The other lifecycle overrides only log.
 */
package brasaria.android.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Method;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Application extends Application {

	private final String LOG_TAG = "Brasaria_Application_BASE >> ";
	/**
	 * Class name and method name resolved by reflection; if either does not match,
	 * init_Application logs the exception and carries on without the module.
	 */
	private static final String Our_Application_Name = "brasaria.android.channels.analyticsInfo.Brasaria_Analytics_Application";
	private static final String Our_Application_InitMethod = "init_Analytics";
	private static final String Our_Push_Application_Name = "brasaria.android.channels.Push.Info.Brasaria_Push_Application";
	private static final String Our_Push_Application_InitMethod = "init_Push";

	/**
	 * Context handed to the modules started by reflection; it stays null until setApplication or
	 * another caller assigns it.
	 */
	public Application mApplication;

	public Brasaria_Application() {

	}

	public void setApplication(Application mApplication) {
		Logs.i("info", LOG_TAG + "setApplication  application = " + mApplication);
		this.mApplication = mApplication;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Logs.i("info", LOG_TAG + "attachBaseContext base = " + base);
		// Crash-handler setup runs with the base context here, before onCreate starts either
		// module.
		this.Ourplam_attachBaseContext(base);

	}

	@Override
	public void onCreate() {

		Logs.i("info", LOG_TAG + "onCreate ");
		// Analytics starts before push. init_Application catches and logs every failure, so a
		// missing analytics class does not stop push from starting.
		init_Analytics(mApplication);
		init_Push(mApplication);

	}

	@Override
	public void onTerminate() {
		Logs.i("info", LOG_TAG + "onTerminate ");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logs.i("info", LOG_TAG + "onConfigurationChanged newConfig = " + newConfig);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Logs.i("info", LOG_TAG + "onLowMemory onLowMemory ");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Logs.i("info", LOG_TAG + "onTrimMemory level = " + level);

	}

	public void Ourplam_attachBaseContext(Context mContext) {
		Log.i("msg", "Brasaria_Channels_Application Ourplam_attachBaseContext");
		Brasaria_CrashHandler.getInstance().init(mContext);
	}

	public void init_Analytics(Context mcontext) {
		init_Application(mcontext, Our_Application_Name, Our_Application_InitMethod, new Object[] { Context.class});
	}

	public void init_Push(Context mcontext) {
		init_Application(mcontext, Our_Push_Application_Name, Our_Push_Application_InitMethod, new Object[] {
				Context.class });
	}

	/**
	 * Loads the class by name, creates an instance and calls the named method
	 * on it with the context.
	 */
	private void init_Application(Context mContext, String classname, String methodName, Object[] args) {
		Logs.i("info", " Brasaria_Channels_Application base init_Application ");
		Class<?> classObj;
		try {
			classObj = Class.forName(classname);
			if (classObj != null) {
				Object instance = classObj.newInstance();
				// The target class needs a public no-argument constructor and a public method that
				// takes exactly one Context parameter; otherwise getMethod throws and the generic
				// catch logs it.
				Method initMethod = classObj.getMethod(methodName, Context.class);
				Logs.i("info", " Brasaria_Channels_Application base init_Application = " + instance);
				if (instance != null) {
					initMethod.invoke(instance, mContext);
				}
			}

		} catch (InstantiationException e) {
			Logs.i("info", " Brasaria_Channels_Application base InstantiationException e = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Logs.i("info", " Brasaria_Channels_Application base IllegalAccessException e = " + e.getMessage());
		} catch (ClassNotFoundException e) {
			Logs.i("info", " Brasaria_Channels_Application base ClassNotFoundException e = " + e.getMessage());
		} catch (Exception e) {
			Logs.i("info", " Brasaria_Channels_Application base Exception e = " + e.getMessage());
		}
	}

}
