package brasaria.tools.android.logs;

import android.util.Log;

public class Logs {
	/**
	 * Off by default, so w, d, i and v print nothing until this is set true.
	 */
	public static boolean isShowLog = false;

	/**
	 * Sends warning messages
	 */
	public static void w(String tag, String text) {
		if (isShowLog) {
			Log.w(tag, text);
		}
	}

	/**
	 * Sends error messages
	 */
	public static void e(String tag, String text) {
		// Errors always print, whatever isShowLog is.
		Log.e(tag, text);
	}

	/**
	 * Sends debugging messages
	 */
	public static void d(String tag, String text) {
		if (isShowLog) {
			Log.d(tag, text);
		}
	}

	/**
	 * Sends information messages
	 */
	public static void i(String tag, String text) {
		if (isShowLog) {
			Log.i(tag, text);
		}
	}

	/**
	 * Sends verbose messages
	 */
	public static void v(String tag, String text) {
		if (isShowLog) {
			Log.v(tag, text);
		}
	}
}
