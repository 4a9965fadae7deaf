/*
 * Exposes leaderboard operations through a single eagerly created instance. Each operation builds
 * a Brasaria_RankList_Util for the given Context and reacts to its asynchronous JSON result. Score
 * reporting sends the score and board type and treats a status of "0" as success. The other three
 * calls fetch activity data, branch on actFlag equal to 1 and read fields from the nested
 * activityInfo object. The two open methods show a loading indicator first and stop it on every
 * outcome, then show a web view or a Brasaria_RankList_Activity dialog through runOnUiThread,
 * which needs the Context to be an Activity.
 */
package brasaria.android.ranklist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

public class Brasaria_RankList {
	private static Brasaria_RankList brasaria_RankList = new Brasaria_RankList();

	private Brasaria_RankList() {
	}

	public static Brasaria_RankList getInstance() {
		return brasaria_RankList;
	}

	/**
	 * 上报积分操作
	 * 
	 * @param mContext
	 * @param score
	 *            排行榜积分
	 * @param type
	 *            榜单类型，0为总榜，1为活动榜
	 * @param score_callBack
	 */
	public void Brasaria_OperatScore(final Context mContext, final int score,
			int type, final Brasaria_RankList_ScoreCallBack score_callBack) {
		// Each validation failure here only logs and returns; the callback is not invoked in these
		// cases.
		if (mContext == null) {
			Logs.i("info", "score_callBack mContext is null!");
			return;
		}
		if (score_callBack == null) {
			Logs.i("info", "score_callBack err Parameters!");
			return;
		}
		// Only 0 and 1 are accepted as board types; the type is sent as its decimal string.
		if (type != 1 && type != 0) {
			Logs.i("info", "rankList score type is err!" + type);
			return;
		}
		// Brasaria_RankListCode.isScore acts as a guard: while it is true, calls return here
		// without any callback.
		if (Brasaria_RankListCode.isScore) {
			Logs.i("info", "randlist isScore = " + Brasaria_RankListCode.isScore);
			return;
		}
		Brasaria_RankListCode.isScore = true;
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(
				mContext);

		rankList_util.jifencaozuo(score, String.valueOf(type),
				new Brasaria_RankList_PrivateCallBack() {

					@Override
					public void GetSuccess(JSONObject str) {
						try {
							// str.get throws JSONException when status is absent, which lands in
							// the catch and reports -1; equals("0") matches only a String, so a
							// numeric 0 counts as failure.
							if (str.get("status") != null
									&& str.get("status").equals("0")) {
								score_callBack.Brasaria_ScoreSuccess();
							} else {
								score_callBack
										.Brasaria_ScoreFail(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							score_callBack
							.Brasaria_ScoreFail(-1);
						}
					}

					@Override
					public void GetFail(JSONObject str) {
						// Every failure path reports the same code, -1.
						score_callBack
						.Brasaria_ScoreFail(-1);
					}
				});
	}

	/**
	 * 检测当前有无活动
	 * 有活动：回调json({"actId":"222","actName":"abc"})；无活动：回调错误码
	 * 
	 * @param mContext
	 * @param rankList_callBack
	 */
	public void Brasaria_IsOperat(Context mContext,
			final Brasaria_RankList_CallBack rankList_callBack) {
		if (mContext == null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(
				mContext);

		rankList_util.getData(new Brasaria_RankList_PrivateCallBack() {

			@Override
			public void GetSuccess(JSONObject str) {
				try {
					Logs.i("info", "str=" + str);
					// getInt throws if actFlag is missing or not numeric, and the catch then
					// reports -1, the same as any flag other than 1.
					if (1 == str.getInt("actFlag")) {

						// activityInfo is read as a string and parsed again, which works whether
						// the response holds a nested object or a JSON-encoded string.
						JSONObject activityInfo = new JSONObject(str
								.getString("activityInfo"));

						// Only actId and actName are copied; a missing one throws and ends in
						// Brasaria_Withoutcampaign(-1).
						JSONObject campaign = new JSONObject();

						campaign.put("actId",
								activityInfo.getString("actId"));

						campaign.put("actName",
								activityInfo.getString("actName"));

						rankList_callBack.Brasaria_WithCampaign(campaign);
					} else {
						rankList_callBack
								.Brasaria_Withoutcampaign(-1);
					}

				} catch (JSONException e) {
					rankList_callBack
							.Brasaria_Withoutcampaign(-1);
				}

			}

			@Override
			public void GetFail(JSONObject str) {
				rankList_callBack
						.Brasaria_Withoutcampaign(-1);
			}
		});
	}

	/**
	 * web排行榜
	 * 
	 * @param mContext
	 */
	public void Brasaria_OpenRankList(final Context mContext) {
		if (mContext == null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}

		// The loading indicator is stopped on every branch below, including parse errors and
		// GetFail.
		Brasaria_Loading.show_Loading(
				mContext,
				mContext.getString(Brasaria_GetResId.GetId(mContext,
						"brasaria_tip_loading", "string")), false);
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(
				mContext);
		rankList_util.getData(new Brasaria_RankList_PrivateCallBack() {

			@Override
			public void GetSuccess(JSONObject str) {
				try {
					if (1 == str.getInt("actFlag")) {
						JSONObject activityInfo = new JSONObject(str
								.getString("activityInfo"));

						// url1 feeds the web leaderboard, while Brasaria_OpenRankListActivity uses
						// url2.
						final String url = activityInfo
								.getString("url1");

						if (!TextUtils.isEmpty(url)) {
							Brasaria_Loading.stop_Loading();
							// The view is built inside the callback, but show_webview is posted
							// through runOnUiThread; the cast requires mContext to be an Activity,
							// and a ClassCastException would not be caught by the JSON catch.
							final Brasaria_Webview_Base mWebview = new Brasaria_Webview_Base(
									mContext,
									android.R.style.Theme_Black_NoTitleBar_Fullscreen);
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWebview.show_webview(url);
								}
							});

						} else {
							Brasaria_Loading.stop_Loading();
							Logs.i("info", "Brasaria_RankList url null!! ");
						}

					} else {
						// Without an active campaign nothing is opened and no error is reported.
						Brasaria_Loading.stop_Loading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Loading.stop_Loading();
					Logs.i("info", "Brasaria_RankList is err!! ");
				}

			}

			@Override
			public void GetFail(JSONObject str) {
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "Brasaria_RankList is err!!");
			}
		});
	}

	/**
	 * 活动界面
	 * 
	 * @param mContext
	 */
	public void Brasaria_OpenRankListActivity(final Context mContext, final Brasaria_RankList_ActivityCallBack   activityCallBack) {
		if (mContext == null) {
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		// Unlike Brasaria_OpenRankList, this method reports every outcome through a callback, so a
		// null one is rejected up front.
		if (activityCallBack == null) {
			Logs.i("info", "rankList_CallBack is null!");
			return;
		}
		Brasaria_Loading.show_Loading(
				mContext,
				mContext.getString(Brasaria_GetResId.GetId(mContext,
						"brasaria_tip_loading", "string")), false);
		Brasaria_RankList_Util rankList_util = new Brasaria_RankList_Util(
				mContext);
		rankList_util.getData(new Brasaria_RankList_PrivateCallBack() {

			@Override
			public void GetSuccess(JSONObject str) {
				try {
					if (1 == str.getInt("actFlag")) {

						JSONObject activityInfo = new JSONObject(str
								.getString("activityInfo"));
						// 活动链接地址
						final String url = activityInfo
								.getString("url2");
						// 活动信息
						final JSONObject campaign = new JSONObject();

						campaign.put("actId",
								activityInfo.getString("actId"));

						campaign.put("actName",
								activityInfo.getString("actName"));
						// Loading is stopped before the url check; page loads inside the dialog
						// start their own indicator.
						Brasaria_Loading.stop_Loading();

						if (!TextUtils.isEmpty(url)) {

							// The dialog's callback bridges to the caller: its GetSuccess, fired
							// by the close button, becomes Brasaria_ActivitySuccess with the
							// campaign built above, and its GetFail becomes
							// Brasaria_ActivityFail(-1).
							final Brasaria_RankList_Activity brasaria_RankList_Activity = new Brasaria_RankList_Activity(
									mContext,
									Brasaria_GetResId.GetId(mContext,
											"brasaria_LoginDialog",
											"style"), url,
									new Brasaria_RankList_PrivateCallBack() {
										@Override
										public void GetSuccess(JSONObject str) {
											Brasaria_Loading.stop_Loading();
											activityCallBack
											.Brasaria_ActivitySuccess(campaign);
										}

										@Override
										public void GetFail(JSONObject str) {
											Brasaria_Loading.stop_Loading();
											activityCallBack.Brasaria_ActivityFail(-1);
										}
									});

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									brasaria_RankList_Activity.show();
								}
							});

						} else {
							Logs.i("info",
									"Brasaria_RankList Activity url is null!! ");
							Brasaria_Loading.stop_Loading();
							activityCallBack.Brasaria_ActivityFail(-1);
						}

					} else {
						Logs.i("info",
								"Brasaria_RankList Activity actFlag is err!! ");
						Brasaria_Loading.stop_Loading();
						activityCallBack.Brasaria_ActivityFail(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_RankList Activity Json err!! ");
					Brasaria_Loading.stop_Loading();
					activityCallBack
					.Brasaria_ActivityFail(-1);
				}

			}

			@Override
			public void GetFail(JSONObject str) {
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "Brasaria_RankList is err!!");
				// GetFail reports -1, the same code used for an empty url, an actFlag other than 1
				// and malformed JSON.
				activityCallBack
				.Brasaria_ActivityFail(-1);
			}
		});

	}

}
