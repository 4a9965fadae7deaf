/*
 * Gives a host activity one entry point to the push channel manager. getInstance keeps a single
 * shared object and records the activity passed in. Brasaria_Init hands that activity to
 * Brasaria_Push_Channels_Manage and then calls delPushId on the push model, and each lifecycle
 * method forwards the matching event to the same manager. Brasaria_GetPushToken asks for the
 * device unique ID and reports a base64 push token wrapped in JSON through the caller's callback.
 */
package brasaria.android.push;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.pay.Brasaria_Statics;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

public class Ourplam_Push_Entry {
	protected static final String Log_Tag = "our_push";
	protected static final String Log_MSG = "Ourplam_Push_Entry >> ";
	private static Ourplam_Push_Entry mBrasaria_Entry;
	private static Activity mActivity;
	private Brasaria_PushCallBack mCallback;
	private Brasaria_Account_GetDeviceUniqueId mBrasaria_Account_GetDeviceUniqueId;

	/**
	 * Every call replaces the static activity, even when the instance already exists, so all
	 * methods act on the activity from the latest getInstance call.
	 */
	public static Ourplam_Push_Entry getInstance(Activity act) {

		mActivity = act;
		if (mBrasaria_Entry == null) {
			synchronized (Ourplam_Push_Entry.class) {
				if (mBrasaria_Entry == null) {
					mBrasaria_Entry = new Ourplam_Push_Entry();
				}
			}
		}

		return mBrasaria_Entry;
	}

	public void Brasaria_Init() {
		Logs.i(Log_Tag, Log_MSG + " Brasaria_Init ");
		Brasaria_Push_Channels_Manage.getInstance().init(mActivity);
		Ourplam_Push_Model.getInstance(mActivity).delPushId();
	}

	public void onCreate(Bundle savedInstanceState) {

		Logs.i(Log_Tag, Log_MSG + " onCreate ");
		Brasaria_Push_Channels_Manage.getInstance().onCreate(savedInstanceState);
	}

	public void Destroyed() {

		Logs.i(Log_Tag, Log_MSG + " Destroyed ");
		Brasaria_Push_Channels_Manage.getInstance().Destroyed();

	}

	public void onStart() {

		Logs.i(Log_Tag, Log_MSG + " onStart ");
		Brasaria_Push_Channels_Manage.getInstance().onStart();

	}

	public void onResume() {

		Logs.i(Log_Tag, Log_MSG + " onResume ");
		Brasaria_Push_Channels_Manage.getInstance().onResume();

	}

	public void onPause() {

		Logs.i(Log_Tag, Log_MSG + " onPause ");
		Brasaria_Push_Channels_Manage.getInstance().onPause();

	}

	public void onStop() {

		Logs.i(Log_Tag, Log_MSG + " onStop ");
		Brasaria_Push_Channels_Manage.getInstance().onStop();

	}

	public void onRestart() {

		Logs.i(Log_Tag, Log_MSG + " onRestart ");
		Brasaria_Push_Channels_Manage.getInstance().onRestart();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		Logs.i(Log_Tag, Log_MSG + " onConfigurationChanged ");
		Brasaria_Push_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
	}

	public void onNewIntent(Intent intent) {
		Logs.i(Log_Tag, Log_MSG + " onNewIntent ");
		Brasaria_Push_Channels_Manage.getInstance().onNewIntent(intent);
	}
	
	/**
	 * Forwards to the manager's onActivityResultBrasariaPay, passing all three arguments
	 * unchanged.
	 */
	public void onActivityResultBrasaria(int requestCode,int resultCode,Intent data){
		Logs.i(Log_Tag, Log_MSG + " onActivityResultBrasariaPay ");
		Brasaria_Push_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode,resultCode,data);
	}
	
	public void Channel_Spreads(HashMap<String, Object> value) {
		Logs.i(Log_Tag, Log_MSG + " Channel_Spreads ");
		Brasaria_Push_Channels_Manage.getInstance().Channel_Spreads(value);
	}

	/**
	 * The handlers below read mCallback when they run, not when they are registered, so if another
	 * call replaces it first, the reply goes to the newer callback.
	 */
	public void Brasaria_GetPushToken(Brasaria_PushCallBack callback) {

		Logs.i(Log_Tag, Log_MSG + " Brasaria_GetPushToken ");

		mCallback = callback;
		
		
		mBrasaria_Account_GetDeviceUniqueId = new Brasaria_Account_GetDeviceUniqueId(mActivity);
		mBrasaria_Account_GetDeviceUniqueId.GetDeviceUniqueId(new Brasaria_Account_GetDeviceUniqueId.Account_GetDeviceUniqueId_Callback() {

			@Override
			public void GetDeviceUniqueIdFail() {
				
				// A failure is reported with an empty message.
				mCallback.Fail("");
			}

			@Override
			public void GetDeviceUniqueId(String headdata) {

				JSONObject mJson = new JSONObject();
				try {
					
					// The token is opid joined directly to the device data, then base64 encoded:
					// opid "12" and headdata "ab" give "12ab", encoded as "MTJhYg==". A null opid
					// would be joined as the text "null".
					String opid = Brasaria_Statics.get_cfg_value("opid");
					
					String pushtoken_tmp  = opid + headdata;
				
			        String pushToken_base64 =  new String(Base64.encodeBase64(pushtoken_tmp.getBytes()));
			        mJson.put("pushtoken", pushToken_base64);

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Success is reported even when the JSON put fails, in which case the result is
				// "{}".
				mCallback.Success(mJson.toString());
				
			}
			
		});

	}
}
