/*
 * Builds the JSON request for each friend and leaderboard call, tags it with a fixed interfaceId,
 * and sends it through an AsyncTask that encrypts it, sends it over HTTP, then decrypts and sorts
 * the reply. The singleton keeps the context and the user endpoint URL in static fields refreshed
 * by each getInstance call, and the latest listener in mListener. Each request method is
 * synchronized, stores the listener, then creates an ActivityTask that copies that listener when
 * constructed, so overlapping requests each report to their own listener. Replies with status "0"
 * and reset "1000" go to ishave; any other reply goes to isnothave.
 */
package brasaria.android.friends;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Friends_Util {
	private static final Brasaria_Friends_Util INSTANCE = new Brasaria_Friends_Util();
	/**
	 * Used by every task's Brasaria_Go_Http; replaced on each getInstance call.
	 */
	private static Context mContext;
	/**
	 * Listener of the latest request; a null argument leaves the previous one in place, and tasks
	 * read it only when they are created.
	 */
	private Listener mListener;
	private static String userUrl=null;
	
	private Brasaria_Friends_Util() {
	}

	/**
	 * Reads the user URL from the init data at call time, so a URL set later is picked up on the
	 * next getInstance call.
	 */
	public static Brasaria_Friends_Util getInstance(Context mContext) {
		Brasaria_Friends_Util.mContext = mContext;
		userUrl= Brasaria_Entry_Model.getInstance().netInitData
				.getUser_url()+"";
		return INSTANCE;
	}
	/**
	 * 好友排行榜
	 * 
	 * @param listener
	 * @param palmId
	 *            自己palmId
	 */
	public synchronized void getFriendsRankListData(Listener listener,
			String palmId) {
		if (listener!= null) {
			mListener = listener;
		}
		// With no URL only a log line is written and the listener is never called, so the caller
		// gets no callback at all.
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				// The interfaceId selects the server operation; the other keys are its parameters.
				jStr.put("interfaceId", "3007");
				jStr.put("palmId", palmId);
				// Created while still holding the lock, so the task captures the listener stored
				// just above.
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached only if building the JSON throws; reported as failure with no payload.
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 获取游戏排行榜列表数据
	 * @param listener
	 * @param palmId
	 * @param rankListId
	 */
	public synchronized void getALLRankListData(Listener listener,
			String palmId,String rankListId) {
		if (listener!= null) {
			mListener = listener;
		}
		
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3008");
				jStr.put("palmId", palmId);
				jStr.put("rankListId", rankListId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 好友搜索
	 * 
	 * @param listener
	 * @param palmId
	 *            自己palmId
	 * @param searchPalmId
	 *            查询用户的palmId
	 */
	public synchronized void getFriendData(Listener listener,
			String palmId,String searchPalmId) {
		if (listener!= null) {
			mListener = listener;
		}
  
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3001");
				jStr.put("palmId", palmId);
				jStr.put("searchPalmId", searchPalmId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 关注好友
	 * @param listener
	 * @param palmId
	 * @param friendPalmId
	 */
	public synchronized void getaddFriend(Listener listener,
			String palmId,String friendPalmId) {
		if (listener!= null) {
			mListener = listener;
		}
		
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3003");
				jStr.put("palmId", palmId);
				jStr.put("friendPalmId", friendPalmId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 获取好友请求
	 * @param listener
	 * @param palmId
	 */
	public synchronized void getAddFriendinfo(Listener listener,
			String palmId) {
		if (listener!= null) {
			mListener = listener;
		}
  
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3004");
				jStr.put("palmId", palmId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 回复添加好友请求。
	 * @param listener
	 * @param palmId 为自己的palmId
	 * @param messageId 请求总消息id
	 * @param accept 回复结果，true 发送 "1"，false 发送 "0"
	 */
	public synchronized void getReplyAddFriend(Listener listener,
			String palmId,String messageId,boolean accept) {
		if (listener!= null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3005");
				jStr.put("palmId", palmId);
				jStr.put("messageId", messageId);
				// The boolean is sent as the string "1" for accept and "0" for decline.
				if (accept) {
					jStr.put("result", "1");
				}else {
					jStr.put("result", "0");
				}
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 对方回复结果
	 * @param listener
	 * @param palmId
	 */
	public synchronized void getReplyResult(Listener listener,
			String palmId) {
		if (listener!= null) {
			mListener = listener;
		}
		
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3006");
				jStr.put("palmId", palmId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 朋友推荐
	 * @param listener
	 * @param palmId 为自己的palmId
	 */
	public synchronized void friendRecommended(Listener listener,
			String palmId) {
		if (listener!= null) {
			mListener = listener;
		}
  
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3009");
				jStr.put("palmId", palmId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 上传游戏分数
	 * @param listener
	 * @param palmId
	 * @param score
	 * @param categoryId
	 */
	public synchronized void uploadscore(Listener listener,
			String palmId,String score,String categoryId) {
		if (listener!= null) {
			mListener = listener;
		}
  
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				jStr.put("interfaceId", "3002");
				jStr.put("palmId", palmId);
				jStr.put("score", score);
				jStr.put("categoryId", categoryId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 更新昵称
	 * @param listener
	 * @param tokenId
	 * @param nickName
	 */
	public synchronized void updateNickName(Listener listener,
			String tokenId,String nickName) {
		if (listener!= null) {
			mListener = listener;
		}
  
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				// Identified by tokenId rather than palmId, unlike the 30xx requests.
				jStr.put("interfaceId", "0037");
				jStr.put("tokenId", tokenId);
				jStr.put("nickName", nickName);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * 获取排行榜奖品
	 * @param listener
	 * @param rankListId
	 */
	public synchronized void gethuojiang(Listener listener,
			String rankListId) {
		if (listener!= null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(userUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
		} else {
			Logs.i("info", " initGscUrl==" + userUrl);
			JSONObject jStr = null;
			try {
				jStr = new JSONObject();
				// Sends no palmId; rankListId is the only parameter.
				jStr.put("interfaceId", "3010");
				jStr.put("rankListId", rankListId);
				ActivityTask rTask = new ActivityTask();
				rTask.execute(userUrl, jStr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}
	}
	/**
	 * One instance per request, because an AsyncTask can execute only once.
	 */
	private class ActivityTask extends AsyncTask<String, Void, String> {
		/**
		 * Copied from the outer field at construction, so a later request that replaces the outer
		 * listener does not redirect this task's reply.
		 */
		private final Listener mListener = Brasaria_Friends_Util.this.mListener;
		
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if encryption or the HTTP call throws; the exception is swallowed and
			// the empty string goes to onPostExecute.
			String res = "";
			try {
				Brasaria_Go_Http go_Http = new Brasaria_Go_Http(mContext);
				// params[0] is the URL and params[1] the request JSON, which is encrypted with
				// SecretKey before sending.
				String encryptedJson = DK_CreateSecret.EncryptByDESFromStringKey(params[1], Brasaria_Statics.SecretKey);
			    // The request is sent as jsonStr=<encrypted text>&dk=<SecretDK> along with the
			    // static headers.
			    res = go_Http.Get_HttpString(params[0], "jsonStr="
						+ encryptedJson+"&dk="+Brasaria_Statics.SecretDK
						, false, true, Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {
				// on failure the empty string is returned
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; any exception while decrypting, parsing or reading fields is
			// caught below and reported as isnothave(null).
			try {
			Logs.i("info", "result="+result);
			// A null result is reported as failure with no JSON; an empty result goes on to
			// decryption, and if that or the parse throws it also ends as isnothave(null).
			if (result==null) {
				mListener.isnothave(null);
			}else {
			String res=DK_CreateSecret.DecryptByDESFromStringKey(result, Brasaria_Statics.SecretKey);
				Logs.i("info", "res="+res);
					JSONObject jStr = new JSONObject(res);
					// Both checks must pass; get throws JSONException when status or reset is
					// missing, which lands in the catch. Values are compared with strings, so a
					// numeric 0 does not match. Example: {"status":"0","reset":"1000"} calls
					// ishave, while {"status":"0","reset":"2001"} falls to the last branch.
					if (jStr.get("status") != null && jStr.get("status").equals("0")&&jStr.get("reset").equals("1000")) {
						mListener.ishave(jStr);
					}else if (jStr.get("status") != null && jStr.get("status").equals("1")) {
						mListener.isnothave(jStr);
					}
					else{
						mListener.isnothave(jStr);
					}
			}
			} catch (Exception e) {
				e.printStackTrace();
				mListener.isnothave(null);
			}
		}

	}

	/**
	 * ishave gets the parsed reply on success; isnothave gets it on a failure the server reports,
	 * or null on a local failure.
	 */
	public interface Listener {
		void ishave(JSONObject jStr);
		void isnothave(JSONObject jStr);
	}

}
