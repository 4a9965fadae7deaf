// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushManager (outside SDK, not shipped
// with this project). registerPush records the package and account it was given in Registrations
// and answers its callback with onSuccess and a device token made from the call.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XGPushManager {

	/** One line per registerPush call: "<package> <account>" (account null when none was given). */
	public static final List<String> Registrations = Collections.synchronizedList(new ArrayList<String>());

	private static int mCount = 0;

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		String pkg = context.getPackageName();
		Registrations.add(pkg + " " + account);
		String token;
		synchronized (XGPushManager.class) {
			mCount++;
			token = pkg + "-" + Long.toHexString(System.currentTimeMillis()) + "-" + mCount;
		}
		// Always onSuccess at once; real XG push first registers online.
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}
}
