/*
 * Turns pull responses from Brasaria_Push_Net into system notifications. start creates the network
 * client with the callback and calls PushStart. On success, the callback reschedules the pull
 * alarm, then, for status "1", parses each message. It shows a notification unless the model
 * reports the id as already known, and it sends a push log for every message. Tapping a
 * notification broadcasts the action Notice_Broadcast plus the package name, carrying the message
 * fields in a bundle. The static pushid is shared by all instances and serves as both the
 * PendingIntent request code and the notification id.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.android.push.Ourplam_Push_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_PushServer_Notice {

	private Context mContext;

	public Brasaria_PushServer_Notice(Context con) {
		mContext = con;
	}

	private Brasaria_Push_Net mBrasaria_Push_Net;

	public void start() {
		mBrasaria_Push_Net = new Brasaria_Push_Net(mContext, mPush_Net_callback);
		mBrasaria_Push_Net.PushStart();
	}

	public static final String Notice_Broadcast = "brasaria.pushserver.notice.";
	/**
	 * Receivers must read the message bundle from the intent extra under this exact key.
	 */
	public static final String Intent_Bundle_key = "Bundle_ket";
	public static final String Intent_pushId_key = "pushId";
	public static final String Intent_pushMsg_key = "pushMsg";
	public static final String Intent_Command_key = "command";
	public static final String Intent_CommandContent_key = "commandContent";

	@SuppressLint({ "InlinedApi", "NewApi" })
	public void shownotify(Brasaria_PushServer_Data msgdata) {
		// The counter advances before the checks below, so a message that is skipped still uses up
		// an id.
		pushid++;
		if (mContext == null || msgdata == null) {
			Logs.i("info", "shownotify     null ");
			return;
		}
		// Messages without content produce no notification; a missing title falls back to the app
		// name.
		if (Brasaria_PushServer_Statics.IsNull(msgdata.getContent()))
			return;

		if (Brasaria_PushServer_Statics.IsNull(msgdata.getTitle()))
			msgdata.setTitle(Brasaria_PushServer_Statics
					.getAppName(mContext));

		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Bundle mBundle = new Bundle();
		mBundle.putString(Intent_pushId_key, msgdata.getPushMsgId());
		mBundle.putString(Intent_pushMsg_key, msgdata.getContent());
		mBundle.putString(Intent_Command_key, msgdata.getCommand());
		mBundle.putString(Intent_CommandContent_key,
				msgdata.getCommandContent());

		Intent intent = new Intent(Notice_Broadcast + mContext.getPackageName());
		intent.putExtra(Intent_Bundle_key, mBundle);

		// Wraps the counter so ids cycle: 60000 increments to 60001, which resets to 100. The next
		// notification then reuses id 100 and replaces any notification still showing under it.
		if (pushid > 60000)
			pushid = 100;
		// PendingIntents that differ only in extras count as the same one. The distinct request
		// code keeps each notification's bundle separate, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of an earlier notification.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, pushid,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		@SuppressWarnings("deprecation")
		Notification.Builder mBuilder = new Notification.Builder(mContext);
		mBuilder.setContentTitle(msgdata.getTitle());
		mBuilder.setContentIntent(pi);
		mBuilder.setContentText(msgdata.getContent());
		mBuilder.setTicker(msgdata.getTitle());
		mBuilder.setLargeIcon(drawableToBitmap(info.loadIcon(pm)));
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_LOW);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		mBuilder.setSmallIcon(info.icon);

		Notification notification = mBuilder.build();

		// Assigning the field replaces any flags the builder set with FLAG_AUTO_CANCEL alone, so
		// tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// This value is overwritten on the next line; DEFAULT_ALL sets every default bit, so sound,
		// vibration and lights are all enabled.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults = Notification.DEFAULT_ALL;
		// Uses the counter as the id, so each message gets its own entry instead of replacing the
		// previous one.
		nm.notify(pushid, notification);
	}

	static int pushid = 100;

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap. It uses RGB_565, 16 bits per
	 * pixel, only when the drawable reports itself OPAQUE; otherwise it uses ARGB_8888 to keep
	 * transparency.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private Brasaria_Push_Net.Push_Net_callback mPush_Net_callback = new Brasaria_Push_Net.Push_Net_callback() {
		@Override
		public void Push_Success(int flag, JSONObject data) {
			try {
				String status = data.getString("status");
				String errorCode = data.getString("errorCode");
				String errorDesc = data.getString("errorDesc");
				JSONArray mJSONArray = null;
				JSONObject mDataJson = data.getJSONObject("data");
				String pushInterval = "";
				if (mDataJson.has("pushInterval")) {
					pushInterval = mDataJson.getString("pushInterval");
					// The server interval is in seconds and the alarm takes milliseconds: "30"
					// becomes 30000. A non-numeric value throws NumberFormatException, which this
					// catch does not handle.
					Brasaria_AlarmServer_PushMsg.startAlarm(mContext,
							Integer.parseInt(pushInterval) * 1000);
				} else {
					Brasaria_AlarmServer_PushMsg.startAlarm(mContext,
							Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL);
				}

				// The alarm has already been rescheduled above, so polling continues even when the
				// status reports failure.
				if (status.equals("1")) {
					int size = 0;
					if (mDataJson.has("messages")) {
						mJSONArray = mDataJson.getJSONArray("messages");
						size = mJSONArray.length();
					} else {
						mJSONArray = new JSONArray();
						size = 0;
					}
					Log.i("info", "info 获取成功  消息条数为 size = " + size);
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							JSONObject mJSONObject = mJSONArray
									.getJSONObject(i);
							Brasaria_PushServer_Data PushData = new Brasaria_PushServer_Data();
							PushData.praseToBaseInfo(mJSONObject);

							// A true result means the id is already known, which suppresses the
							// notification.
							boolean pushIdFlag = Ourplam_Push_Model
									.getInstance(mContext).CheckPushId(
											PushData.getPushMsgId());
							Log.i("info", "info pushIdFlag = " + pushIdFlag);
							if (!pushIdFlag) {
								shownotify(PushData);
							} else {
								Log.i("info",
										"info pushid is exit, don't showNotification");
							}

							// Runs for every message, whether or not a notification was shown.
							Brasaria_Push_Statics.SendPushLog(mContext, Brasaria_Push_Statics.PushLogType_push,
									Brasaria_Push_Statics.PushChannelID_Brasaria,
									PushData.getPushMsgId(), "0", "1",
									PushData.getContent(), "0");
						}
					}

				} else {
					Logs.i(
							"info",
							"info 失败 ，返回状态为 status = " + status
									+ " errorCode = " + errorCode
									+ " errorDesc = " + errorDesc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void Push_Fail() {
			Logs.i("info", "Push_Fail ");
		}
	};

}
