/*
 * Records SDK and game statistics events as JSON values, stores them in a local table through
 * Brasaria_StatisticsDb_Option and uploads stored rows to the statistics URL on background
 * threads. Each reporter builds its JSON, replaces mStatisticsData and passes the event to
 * sendStrategyLog, which decides by log id and by the log type from Brasaria_Statistics_Data
 * whether to store, send, both or neither. Sending marks the picked rows DATA_SENDING, then a
 * worker thread posts one packet per round until getSendingLogNumber reaches zero, deleting the
 * rows on success or resetting them to DATA_ADD on failure. The mLog fields, mReq and
 * mStatisticsDataFlag are written by the caller and read by the worker, while mHeartBeat is static
 * and shared by every instance.
 */
package brasaria.android.statistics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.push.Brasaria_Push_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_Mode {

	/**
	 * Row status values for the table: DATA_ADD marks a row as waiting, DATA_SENDING as in flight,
	 * and a failed upload puts rows back to DATA_ADD.
	 */
	private static final String DATA_ADD = "0";
	private static final String DATA_SENDING = "1";

	/**
	 * Static, so one heartbeat timer is shared across all instances of this class.
	 */
	private static Brasaria_Statistics_heartBeat mHeartBeat = null;
	/**
	 * Replaced by a new instance in each reporter before sending; the worker thread uses whatever
	 * instance the field holds when it runs.
	 */
	private Brasaria_Statistics_Data mStatisticsData;
	/**
	 * Row identifiers picked for the current upload, set to DATA_SENDING before the worker starts
	 * and then deleted or reset to DATA_ADD by it; null means no row status is changed.
	 */
	private String[] mStatisticsDataFlag = null;
	// 日志id
	private static int InitLogId = 0;
	/**
	 * Ids 0, 1, 11, 15, 114 and 115 skip the legality and periodicity checks in sendStrategyLog
	 * and are sent straight away.
	 */
	private static int HeartBeatLogId = 1;
	private static int DeviceExceptionLogId = 11;
	private static int LogonFailLogId = 15;
	private static int SdkDebugLogId = 114;
	private static int AnalyticsLogId = 115;
	
	/**
	 * Hold only the most recent sendStrategyLog call's values; the worker thread and
	 * getStatisticsLogsInfo read them after that call returns, so a later call overwrites them.
	 */
	private int mLogID;
	private String mLogKey;
	private String mLogVal;
	/**
	 * Packet for the current round, written by the worker loop just before sendHttpRequest or
	 * sendPushHttpRequest reads it.
	 */
	private String mReq;
	
	/**
	 * Only stores the launch event, with id "0" and status DATA_ADD; it sends nothing itself.
	 */
	public void initStatisticsLog(Context activity) {
		mStatisticsData = new Brasaria_Statistics_Data();

		mStatisticsData.initValidLogsInfo();
		// each init starts the heartbeat anew after its first reply, also after destroyStatistics
		stopHeartBeatLog();
		mHeartBeat = null;
		
		//统计地址为空时使用本地配置
		String realurl = Brasaria_Statistics_Data.getStatisticsUrl();
		// An empty stored URL is replaced by the one from localInitData and saved, so later
		// requests read it through getStatisticsUrl.
		if(Brasaria_Statics.IsNull(realurl)) {
			realurl = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;
			Brasaria_Statistics_Data.setStatisticsUrl(realurl);
		}
		
		JSONObject jVal = new JSONObject();
		try {
			jVal.put("time", Brasaria_Statics.getTimeDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//插入数据库
		Brasaria_StatisticsDb_Option.addStatisticsInfo(DATA_ADD, "lauch", jVal.toString(), DATA_ADD,activity);
	}

	/***
	 * 
	 * @函数功能: 第一次初始化统计请求
	 * @输入参数： 统计地址
	 * @返回类型： void
	 */
	public void SendInitStatistics(String statisticsUrl) {
		mStatisticsData = new Brasaria_Statistics_Data();
		// A null or empty URL leaves the stored URL unchanged and reports nothing.
		if (statisticsUrl == null || statisticsUrl.length() <= 0) {
			return;
		}

		// Id "0" is InitLogId, so sendStrategyLog sends it without storing a row and with an empty
		// value.
		Brasaria_Statistics_Data.setStatisticsUrl(statisticsUrl);
		/***
		 *  加入lanch 日志统计
		 */
		sendStrategyLog(DATA_ADD, "lauch", "");
	}

	/***
	 * @函数功能: 发送在线心跳
	 * @返回类型： void
	 */
	public void sendHeartBeatLog() {
		Logs.d("info", "sendHeartBeatLog start");
		mStatisticsData = new Brasaria_Statistics_Data();
		// DATA_SENDING is "1", the same as HeartBeatLogId, so this takes the heartbeat path in
		// Action_run, with its retries.
		sendStrategyLog(DATA_SENDING, "heartbeat", "");
	}

	/***
	 * 
	 * @函数功能:账户注册时上报
	 * @返回类型： void
	 */
	public void sendAccountRegister() {
		JSONObject jregisterVal = new JSONObject();
		try {
			jregisterVal.put("time", Brasaria_Statics.getTimeDate());
			jregisterVal.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			jregisterVal.put("loginType", Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		// Ids 2, 3 and 4 are outside the fixed list in sendStrategyLog, so they go through
		// DetermineLegalLog and are dropped when the log type is 9.
		sendStrategyLog("2", "account-register", jregisterVal.toString());

	}

	/***
	 * 
	 * 
	 * @函数功能:账户登陆时上报
	 * @返回类型： void
	 */
	public void sendAccountLogin() {
		JSONObject jloginVal = new JSONObject();
		try {
			jloginVal.put("time", Brasaria_Statics.getTimeDate());
			jloginVal.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			jloginVal.put("loginType", Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mStatisticsData = new Brasaria_Statistics_Data();
		sendStrategyLog("3", "account-login", jloginVal.toString());

	}

	/***
	 * 
	 * @函数功能:账号注销时上报
	 * @返回类型： void
	 */
	public void sendAccountLogout() {
		JSONObject jlogoutVal = new JSONObject();
		try {
			jlogoutVal.put("time", Brasaria_Statics.getTimeDate());
			jlogoutVal.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		sendStrategyLog("4", "account-logout", jlogoutVal.toString());
	}

	/***
	 * 
	 * @函数功能:账号登入失败时上报
	 * @返回类型： void
	 */
	public void sendAccountLogonFail(String code, String msg, String desc) {

		JSONObject jloginfailVal = new JSONObject();

		try {
			jloginfailVal.put("time", Brasaria_Statics.getTimeDate());

			String uid = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
			// A uid or login type that IsNull flags is written as an empty string, so both keys
			// are always present in the failure record.
			if (Brasaria_Statics.IsNull(uid)) {
				jloginfailVal.put("uid", "");
			} else {
				jloginfailVal.put("uid", uid);
			}

			String loginType = Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
			if (Brasaria_Statics.IsNull(loginType)) {
				jloginfailVal.put("loginType", "");
			} else {
				jloginfailVal.put("loginType", loginType);
			}

			jloginfailVal.put("code", code);
			jloginfailVal.put("message", msg);
			jloginfailVal.put("detail", desc);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data();
		// Stored here because sendStrategyLog stores only ids 11 and 115; id 15 is then sent at
		// once.
		Brasaria_StatisticsDb_Option.addStatisticsInfo(LogonFailLogId+"", "account-logon-fail", jloginfailVal.toString(), DATA_ADD, Brasaria_Entry_Model.mActivity);
		sendStrategyLog(LogonFailLogId + "", "account-logon-fail", jloginfailVal.toString());
	}

	/***
	 * 
	 * @函数功能：异步发送日志用
	 * 
	 * @返回类型：void
	 */

	private Runnable Action_run = new Runnable() {

		@Override
		public void run() {

			// Branches on mLogID as read when the thread runs: the heartbeat id gets the retrying
			// loop, every other id the plain loop that can also start the heartbeat timer.
			if (mLogID == HeartBeatLogId) {
				sendHeartBeatHttpData(mLogID);
			} else {
				SendHttpData(mLogID);
			}

		}
	};
	/***
	 * 
	 * @函数功能:游戏数据统计(只保存到数据库)
	 * @返回类型： void
	 */
	public void saveGameInfoLog(String logID, String keyStr, HashMap<String, Object> data) {
		try {
			
			// An empty map stores nothing, and any exception, such as a null map, is swallowed
			// without a log.
			if (!data.isEmpty()) {
				JSONObject jval = new JSONObject();
				Iterator<String> iter = data.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object ob = data.get(key);
					try {
						// Android's JSONObject.put drops the key for a null value and throws for
						// NaN or infinite doubles, so such an entry is skipped with a stack trace.
						jval.put(key, ob);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				String val = jval.toString();
				Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, keyStr, val, DATA_ADD, Brasaria_Entry_Model.mActivity);
			}
		} catch (Exception e) {
		}
	}

	//数据库插入
	public void saveGameLog(String logID, String keyStr, HashMap<String, Object> data,Context activity) {
		
		// Does its own setup of URL, phone info and opid from the given context when they are
		// missing, unlike sendStatisticsRequest, which sends nothing while mMapPhoneInfo is null.
		String realurl = Brasaria_Statistics_Data.getStatisticsUrl();
		if(Brasaria_Statics.IsNull(realurl)) {
			realurl = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;
			Brasaria_Statistics_Data.setStatisticsUrl(realurl);
		}
		
		if(Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Push_Statics.initMapPhoneInfo(activity);
		}
		
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().localInitData.opid)){
			String opid = Brasaria_Push_Statics.parseLocalData(activity, "opid");
			Brasaria_Entry_Model.getInstance().localInitData.opid = opid;
		}
		
		
		try {

			if (!data.isEmpty()) {
				JSONObject jval = new JSONObject();
				Iterator<String> iter = data.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object ob = data.get(key);
					try {
						jval.put(key, ob);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				mStatisticsData = new Brasaria_Statistics_Data();
				String val = jval.toString();
				
				Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, keyStr, val, DATA_ADD, activity);
				
				// Integer.valueOf throws NumberFormatException for a non-numeric logID; the catch
				// below only logs it, after the row is already stored.
				sendPushStatisticsReq(Integer.valueOf(logID),activity);
			}
		} catch (Exception e) {
			Log.i("info", "saveGameInfoLog e ="+ e);
		}
	}
	
	//http请求
	public void sendGameInfoLog(String logID, String keyStr, HashMap<String, Object> data) {

		try {

			if (!data.isEmpty()) {
				JSONObject jval = new JSONObject();
				Iterator<String> iter = data.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Object ob = data.get(key);
					try {
						jval.put(key, ob);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				// The common fields are put after the caller's entries, so a caller key named
				// time, uid, roleId, roleName or logicDeployNodeCode is overwritten. Example:
				// {"level":5} becomes level plus those five keys, with empty strings where user or
				// game info is missing.
				jval.put("time", Brasaria_Statics.getTimeDate());
				if(Brasaria_Entry_Model.getInstance().userInfo == null) {
					jval.put("uid", "");
				} else {
					jval.put("uid", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				}
				
				if(Brasaria_Entry_Model.getInstance().mGameInfo == null) {
					jval.put("roleId", "");
					jval.put("roleName", "");
					jval.put("logicDeployNodeCode", "");
				} else {
					String roleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
					if(!Brasaria_Statics.IsNull(roleId)) {
						jval.put("roleId", roleId);
					} else {
						jval.put("roleId", "");
					}
					
					String roleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
					if(!Brasaria_Statics.IsNull(roleName)) {
						jval.put("roleName", roleName);
					} else {
						jval.put("roleName", "");
					}
					
					String gameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
					if(!Brasaria_Statics.IsNull(gameServerId)) {
						jval.put("logicDeployNodeCode", gameServerId);
					} else {
						jval.put("logicDeployNodeCode", "");
					}
					
				}
				
				String val = jval.toString();
				mStatisticsData = new Brasaria_Statistics_Data();
				// A non-numeric logID throws inside sendStrategyLog and the empty catch below
				// drops the event without a log.
				sendStrategyLog(logID, keyStr, val);
			}
		} catch (Exception e) {
		}
	}
	
	/***
	 * 
	 * 
	 * @函数功能:游戏数据统计(供外界关键的特殊属性)
	 * @返回类型： void
	 */
	public void setSpecialAttributes(HashMap<String, String> keyAndVal) {
		String temp = "";
		// An empty map stores an empty string as the special attribute.
		if (!keyAndVal.isEmpty()) {
			JSONObject jval = new JSONObject();
			Iterator<String> iter = keyAndVal.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String ob = keyAndVal.get(key);
				try {
					jval.put(key, ob);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			temp = jval.toString();
		}
		Brasaria_Statistics_Data.setSpecialAttr(temp);
	}

	/***
	 * 
	 * @函数功能:清除特殊属性
	 * @返回类型： void
	 */
	public void cleanSpecialAttributes() {
		Brasaria_Statistics_Data.cleanSpecialAttr();
	}

	/***
	 * 
	 * @函数功能: 清除在线定时
	 * @返回类型： void
	 */
	public void stopHeartBeatLog() {

		// The timer is destroyed but mHeartBeat stays non-null, so SendHttpData starts no new
		// timer until initStatisticsLog clears the field.
		if (mHeartBeat != null) {
			mHeartBeat.DestroyStatisticsHeartBeat();
		}
	}

	/***
	 * 
	 * @函数功能： sdk自带的发送日志
	 * @输入参数：日志id ,日志关键key，需要上传数据
	 * @返回类型： void
	 */

	private void sendStrategyLog(String logID, String logKey, String logVal) {
		// Read once per call: 9 makes any id outside the fixed list stop the heartbeat and drop
		// the log, and 0 lets periodicity-2 logs be sent.
		int mode = Brasaria_Statistics_Data.getLogType();

		// Throws NumberFormatException for a non-numeric id before any field is set.
		int id = Integer.valueOf(logID);

		mLogKey = logKey;
		mLogVal = logVal;
		// Set before branching so getStatisticsLogsInfo and the worker thread see this call's
		// values.
		mLogID = id;
		
		if (id == InitLogId || id == HeartBeatLogId || id == DeviceExceptionLogId || id == LogonFailLogId|| id == SdkDebugLogId|| id == AnalyticsLogId) {
			
			// Of the fixed ids only 11 and 115 get a row here; id 15 is stored by
			// sendAccountLogonFail before it calls this.
			if(id == DeviceExceptionLogId || id == AnalyticsLogId) {
				Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal, DATA_ADD,Brasaria_Entry_Model.mActivity);
			}
			
			
			sendStatisticsRequest(id);
			
		} else if (mode == 9) {

			stopHeartBeatLog();
		} else {
			// Ids DetermineLegalLog rejects are dropped. For accepted ones DetermineSpecialLogs
			// gives 0 to store and send, 1 to store only, 2 to store and send only when the log
			// type is 0; any other value does nothing.
			if (mStatisticsData.DetermineLegalLog(logID)) {
				int periodicity = mStatisticsData.DetermineSpecialLogs(logID);
				switch (periodicity) {
				case 0:// 添加到数据库中并且发送
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal, DATA_ADD,Brasaria_Entry_Model.mActivity);
					sendStatisticsRequest(id);
					break;
				case 1:// 添加到数据库中不发送
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal, DATA_ADD,Brasaria_Entry_Model.mActivity);
					break;
				case 2:// 添加到数据库中不发送，但是考虑模式
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal, DATA_ADD,Brasaria_Entry_Model.mActivity);
					if (mode == 0) {
						sendStatisticsRequest(id);
					}

				default:
					break;
				}

			}
		}

	}
	
	/**
	 * Uses the given context for the table and Brasaria_Push_Statics.getHeader, never checks
	 * mMapPhoneInfo and never starts the heartbeat timer; logId is only logged.
	 */
	private void sendPushStatisticsReq(final int logId, final Context context) {
		// Rows are picked with the mLog fields, which only sendStrategyLog sets.
		mStatisticsDataFlag = mStatisticsData.getStatisticsLogsInfo(mLogID, mLogKey,mLogVal, DATA_ADD, context);
		if (mStatisticsDataFlag != null) {
			Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(context, mStatisticsDataFlag,
					DATA_SENDING);
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				int interfaceNumber = 0;
				Log.i("info", "statistics SendPushHttpData logid ="+ logId + ",lognum=" + mStatisticsData.getSendingLogNumber());
				// interfaceNumber counts accepted rounds and is passed to
				// createStatisticsRequestPacket; a null reply or one saveServerLogInfo rejects
				// puts the rows back to DATA_ADD and ends the thread, and only a loop that runs
				// out of logs deletes them.
				while (mStatisticsData.getSendingLogNumber() > 0) {
					mReq = mStatisticsData.createStatisticsRequestPacket(
							interfaceNumber,context);
					String res = sendPushHttpRequest(context);

					if(res == null) {
						if (mStatisticsDataFlag != null) {
							Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(context, mStatisticsDataFlag,
									DATA_ADD);
						}
						return;
					}
					
					boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
					if (saveFlag) {
						interfaceNumber++;
					} else {
						if (mStatisticsDataFlag != null) {
							Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(context, mStatisticsDataFlag,
									DATA_ADD);
						}
						return;
					}
				}
				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(context, mStatisticsDataFlag);
				}

			}
		}).start();
	}

	/**
	 * Does nothing while Brasaria_Statics.mMapPhoneInfo is null, so rows keep their current status
	 * and no thread starts.
	 */
	private void sendStatisticsRequest(int logId) {
		/*
			将待发送日志标记为发送中，并在子线程中发送。
		 */
		if(Brasaria_Statics.mMapPhoneInfo != null) {
			// A null context is passed here, unlike sendPushStatisticsReq.
			mStatisticsDataFlag = mStatisticsData.getStatisticsLogsInfo(
					mLogID, mLogKey, mLogVal, DATA_ADD, null);
			if (mStatisticsDataFlag != null) {
				Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
						DATA_SENDING);
			}
			new Thread(Action_run).start();
		}
		
	}

	/**
	 * Runs on the worker thread for every id except HeartBeatLogId, with the same round rules as
	 * sendPushStatisticsReq but using mActivity for the table.
	 */
	private void SendHttpData(int logId) {
		int interfaceNumber = 0;

		Logs.i("info", "statistics SendHttpData logid =" + logId + ",lognum=" + mStatisticsData.getSendingLogNumber());
		while (mStatisticsData.getSendingLogNumber() > 0) {
			mReq = mStatisticsData.createStatisticsRequestPacket(
					interfaceNumber, null);			

			String res = sendHttpRequest();
			// The heartbeat timer starts once per init, after the first non-empty reply. mHeartBeat
			// is static, so this holds for every instance.
			if(!Brasaria_Statics.IsNull(res) && mHeartBeat == null) {
				mHeartBeat = new Brasaria_Statistics_heartBeat();
				mHeartBeat.CreateStatisticsHeartBeat();
        	}	

			// sendHttpRequest also returns null when the request threw, so any failure resets the
			// rows and stops the loop.
			if(res == null) {
				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
			
			boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
			if (saveFlag) {
				interfaceNumber++;
			} else {
				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
		}
		if (mStatisticsDataFlag != null) {
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag);
		}

		
	}

	
	/**
	 * Unlike SendHttpData it keeps each packet in a local, retries failed requests and never
	 * starts the heartbeat timer.
	 */
	private void sendHeartBeatHttpData(int logId) {
		int interfaceNumber = 0;
		while (mStatisticsData.getSendingLogNumber() > 0) {
			String reqString = mStatisticsData.createStatisticsRequestPacket(
					interfaceNumber, null);
			String res = sendHeartRequest(reqString);
			// Up to two retries 5 seconds apart, so at most three attempts and about 10 seconds of
			// waiting per round; an interrupt stops retrying and the null reply then resets the
			// rows.
			for (int i = 0; i < 2; i++) {
				if (res == null) {
					try {
						Thread.sleep(5000);
						res = sendHeartRequest(reqString);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				} else {
					break;
				}
			}
			if(res == null) {

				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
			boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
			if (saveFlag) {
				interfaceNumber++;
			} else {

				if (mStatisticsDataFlag != null) {
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag,
							DATA_ADD);
				}
				return;
			}
		}
		if (mStatisticsDataFlag != null) {
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(Brasaria_Entry_Model.mActivity, mStatisticsDataFlag);
		}

	}

	/**
	 * Posts to the URL read at call time and returns null if the request throws.
	 */
	private String sendHeartRequest(String req) {
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(
					Brasaria_Entry_Model.mActivity);
			res = go_http.Get_HttpString(url, req, false, false,
					Brasaria_Statics.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reads mReq, so it must run after the loop has set it for this round.
	 */
	private String sendHttpRequest() {
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			res = go_http.Get_HttpString(url, mReq, false, false,
					Brasaria_Statics.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Uses the caller's context and the push header instead of mActivity and
	 * Brasaria_Statics.getHeader.
	 */
	private String sendPushHttpRequest(Context context) {
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(context);
			res = go_http.Get_HttpString(url, mReq, false, false,
					Brasaria_Push_Statics.getHeader(context), 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "sendPushHttpRequest e="+e);
		}
		return res;
	}

}
