// Stand-in for the Qihoo 360 game SDK's com.qihoo.gamecenter.sdk.matrix.Matrix (outside SDK, not
// shipped with this project). No 360 screen is shown: invokeActivity answers its callback on the
// main thread by the intent's function_code, and every call is recorded (Calls, Intents,
// StatEvents) for the host and tests to read.
// - 257 sign-in / 258 switch account: {"error_code":0,"data":{"access_token":<token>}}, the token
//   made from the time and a counter; {"error_code":-1} (cancel) after setLoginAnswerCancel(true).
// - 1025 pay: unpaid {"error_code":-1,...}; paid {"error_code":0,...} only after a test's own
//   setPayAnswerPaid(true).
// - 2050 quit: {"which":2}.
// - 2069 share: {"error_code":0,"data":{"share_title":<title>}}, which the game only logs.
// - any other code: null.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {

	private static final int FUNCTION_LOGIN = 257;
	private static final int FUNCTION_SWITCH_ACCOUNT = 258;
	private static final int FUNCTION_PAY = 1025;
	private static final int FUNCTION_QUIT = 2050;
	private static final int FUNCTION_SHARE = 2069;
	/** What the SDK tells the game through the MatrixCallBack once setActivity has run. */
	private static final int WHAT_INIT_SUCCESS = 2091;
	/** Quit answer "which": 2 leaves the game. */
	private static final int WHICH_QUIT = 2;

	/** One line per call, "<method> <arguments>", oldest first. */
	public static final List<String> Calls = Collections.synchronizedList(new ArrayList<String>());
	/** The intents given to invokeActivity, oldest first. */
	public static final List<Intent> Intents = Collections.synchronizedList(new ArrayList<Intent>());
	/** Copies of the maps given to statEventInfo, oldest first. */
	public static final List<HashMap<String, Object>> StatEvents = Collections
			.synchronizedList(new ArrayList<HashMap<String, Object>>());

	private static boolean mLoginAnswerCancel = false;
	private static boolean mPayAnswerPaid = false;
	private static int mTokenCount = 0;

	/** true: sign-in and switch account answer cancel ({"error_code":-1}) instead of a token. */
	public static void setLoginAnswerCancel(boolean cancel) {
		mLoginAnswerCancel = cancel;
	}

	/** true: pay answers paid. Only a test sets this, for its own call. */
	public static void setPayAnswerPaid(boolean paid) {
		mPayAnswerPaid = paid;
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void initInApplication(Application application) {
		Calls.add("initInApplication " + name(application));
	}

	public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack) {
		Calls.add("setActivity " + name(activity));
		if (callBack != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callBack.execute(activity, WHAT_INIT_SUCCESS, null);
				}
			});
		}
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		int code = intent.getIntExtra("function_code", 0);
		Intents.add(intent);
		Calls.add("invokeActivity " + name(context) + " " + code);
		final String answer;
		try {
			answer = answer(code, intent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onFinished(answer);
				}
			});
		}
	}

	private static String answer(int code, Intent intent) throws JSONException {
		JSONObject res = new JSONObject();
		JSONObject data = new JSONObject();
		switch (code) {
		case FUNCTION_LOGIN:
		case FUNCTION_SWITCH_ACCOUNT:
			if (mLoginAnswerCancel) {
				res.put("error_code", -1);
			} else {
				String token;
				synchronized (Matrix.class) {
					mTokenCount++;
					token = Long.toHexString(System.currentTimeMillis()) + "-" + code + "-" + mTokenCount;
				}
				res.put("error_code", 0);
				data.put("access_token", token);
				res.put("data", data);
			}
			return res.toString();
		case FUNCTION_PAY:
			res.put("error_code", mPayAnswerPaid ? 0 : -1);
			res.put("error_msg", mPayAnswerPaid ? "paid" : "not paid");
			data.put("app_order_id", intent.getStringExtra("app_order_id"));
			data.put("amount", intent.getStringExtra("amount"));
			res.put("data", data);
			return res.toString();
		case FUNCTION_QUIT:
			res.put("which", WHICH_QUIT);
			return res.toString();
		case FUNCTION_SHARE:
			res.put("error_code", 0);
			data.put("share_title", intent.getStringExtra("share_title"));
			res.put("data", data);
			return res.toString();
		default:
			return null;
		}
	}

	public static void destroy(Context context) {
		Calls.add("destroy " + name(context));
	}

	public static void onStart(Activity activity) {
		Calls.add("onStart " + name(activity));
	}

	public static void onResume(Activity activity) {
		Calls.add("onResume " + name(activity));
	}

	public static void onPause(Activity activity) {
		Calls.add("onPause " + name(activity));
	}

	public static void onStop(Activity activity) {
		Calls.add("onStop " + name(activity));
	}

	public static void onRestart(Activity activity) {
		Calls.add("onRestart " + name(activity));
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Calls.add("onActivityResult " + name(activity) + " " + requestCode + " " + resultCode);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Calls.add("onNewIntent " + name(activity));
	}

	public static void statEventInfo(Context context, HashMap<String, Object> eventParams) {
		StatEvents.add(new HashMap<String, Object>(eventParams));
		Calls.add("statEventInfo " + name(context) + " " + eventParams.get("type"));
	}

	public static void setKillAppTag(boolean kill) {
		Calls.add("setKillAppTag " + kill);
	}
}
