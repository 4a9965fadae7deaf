/*
 * Asks the server for the current activity notice and tells a listener whether it is newer than
 * the last one seen, or opens the notice page in a web dialog. Both paths go through
 * Brasaria_ActivityNotice_Util.getData, whose callbacks arrive after an asynchronous request. The
 * check path compares the server's latestTime with the value stored on the device under the key
 * "activityNotice" and saves the newer one, so a given notice counts as new only once.
 */
package brasaria.android.activitynotice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_ActivityNotice {

	/**
	 * Created eagerly in the static block, so getInstance never returns null.
	 */
	private static Brasaria_ActivityNotice activityNotice;
	/**
	 * Replaced by each Brasaria_isNotice call, and the callbacks read this field when they fire,
	 * so a later call also redirects the result of an earlier pending request to the newer
	 * listener.
	 */
	private ActivityNoticeListener mActivityNoticeListener;

	private Brasaria_ActivityNotice() {
	}

	public interface ActivityNoticeListener {
		public void Brasaria_ExistNewNotice();

		public void Brasaria_NoNewNotice();
	}

	static {
		activityNotice = new Brasaria_ActivityNotice();
	}

	public static Brasaria_ActivityNotice getInstance() {
		return activityNotice;
	}

	/**
	 * Returns without any callback when the context or listener is null, so the caller then gets
	 * neither result.
	 */
	public void Brasaria_isNotice(final Context mContext,
			ActivityNoticeListener activityNoticeListener) {
		if (null == mContext) {
			Logs.i("info", "activityNotice mContext is null!");
			return;
		}
		if (null == activityNoticeListener) {
			Logs.i("info", "activityNoticeListener is null!");
			return;
		}
		mActivityNoticeListener = activityNoticeListener;

		Brasaria_ActivityNotice_Util.getInstance(mContext).getData(
				new Brasaria_ActivityNotice_Util.Listener() {

					@Override
					public void ishave(JSONObject data) {
						try {
							// The "notice" value is itself a JSON string, so it is parsed a second
							// time; a missing key raises JSONException and ends in
							// Brasaria_NoNewNotice.
							final JSONObject jStr = new JSONObject(data
									.getString("notice"));

							final String noticeUrl = jStr
									.getString("noticeUrl");
							final String latestTime = jStr
									.getString("latestTime");
							if (!TextUtils.isEmpty(noticeUrl)
									&& !TextUtils.isEmpty(latestTime)) {

								byte[] b = Brasaria_Statics.GetDataFromPhone(mContext,
										"activityNotice");
								// With nothing stored, this is the first notice seen, so it is
								// saved and reported as new whatever its time.
								if (null == b) {
									// 没有获取到之前的latestTime
									final boolean flag = Brasaria_Statics
											.SaveDataToPhone(mContext,
													latestTime.getBytes(),
													"activityNotice");
									Logs.i("info", "flag=" + flag);
									mActivityNoticeListener
											.Brasaria_ExistNewNotice();

								} else {
									// 判断时间，如果新时间大，把新时间放在本地
									final String latestTime2 = new String(b);
									Logs.i("info", "latestTime=" + latestTime);
									Logs.i("info", "latestTime2="
											+ latestTime2);
									// Times are compared as numbers, not as strings: stored "100"
									// and server "120" saves "120" and reports a new notice, while
									// server "100" reports none.
									if (Long.valueOf(latestTime) > Long
											.valueOf(latestTime2)) {
										final boolean flag = Brasaria_Statics
												.SaveDataToPhone(mContext,
														latestTime.getBytes(),
														"activityNotice");
										Logs.i("info", "flag=" + flag);
										mActivityNoticeListener
												.Brasaria_ExistNewNotice();
									} else {
										mActivityNoticeListener
												.Brasaria_NoNewNotice();
									}
								}
							} else {
								mActivityNoticeListener.Brasaria_NoNewNotice();
							}
						} catch (JSONException e) {
							// 解析出错
							e.printStackTrace();
							mActivityNoticeListener.Brasaria_NoNewNotice();
						}

					}

					@Override
					public void isnothave(JSONObject data) {
						mActivityNoticeListener.Brasaria_NoNewNotice();
					}
				});

	}

	/**
	 * Shows a loading indicator, then fetches the notice and opens its URL in a web dialog; the
	 * empty-URL, parse-error, no-data and show-failure paths each stop the indicator. The context
	 * must be an Activity, because it is cast to one for runOnUiThread.
	 */
	public void Brasaria_OpenNoticeWebView(final Context mContext) {
		if (null == mContext) {
			Logs.i("info", "activityNotice mContext is null!");
			return;
		}
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
		Brasaria_ActivityNotice_Util.getInstance(mContext).getData(new Brasaria_ActivityNotice_Util.Listener() {
			
			@Override
			public void ishave(JSONObject data) {
				try {
					final JSONObject jStr = new JSONObject(data
							.getString("notice"));

					final String noticeUrl = jStr
							.getString("noticeUrl");
					// An empty URL means there is nothing to show, so only the indicator is
					// stopped.
					if (TextUtils.isEmpty(noticeUrl)) {
						Brasaria_Loading.stop_Loading();
					} else {
						final Brasaria_Webview_Base mWebView =new  Brasaria_Webview_Base(
								mContext,Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
						((Activity)mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									mWebView.show_webview(noticeUrl);
								} catch (Exception e) {
									e.printStackTrace();
									Brasaria_Loading.stop_Loading();
								}
								
							}
						});
						
					}
				} catch (JSONException e) {
					// 解析出错
					e.printStackTrace();
					Brasaria_Loading.stop_Loading();
				}
			}
			
			@Override
			public void isnothave(JSONObject data) {
				Brasaria_Loading.stop_Loading();
			}
		});
	}
}
