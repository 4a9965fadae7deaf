/*
 * Sends leaderboard requests to a server: jifencaozuo submits a score and getData fetches ranking
 * data. Both read the server address from the "initGscUrl" config value and build a JSON body from
 * the user token, local init data and the device MAC. They encrypt that body with the native DES
 * routine and hand it to an AsyncTask as "jsonStr=<data>". The task decrypts the reply in
 * onPostExecute and passes it to GetSuccess or GetFail on the callback stored in the shared field.
 * Because that one field serves both tasks, a newer call replaces the callback that a pending task
 * will report to.
 */
package brasaria.android.ranklist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_RankList_Util {
	/**
	 * Shared by RankTask and ScoreTask and read only when a reply arrives, so it always holds the
	 * callback from the latest call that had a non-null one.
	 */
	private Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack;
	private Context mContext;
	
	public Brasaria_RankList_Util(Context mContext){
		this.mContext = mContext;
	}
	/**
	 *  调用积分上传接口
	 */
	public void jifencaozuo(int score,String type,Brasaria_RankList_PrivateCallBack brasaria_privateCallBack) {
		// With a null callback no request is sent; only the isScore flag is cleared.
		if(brasaria_privateCallBack != null){
			
			mBrasaria_PrivateCallBack = brasaria_privateCallBack;
			//解析包中的ourpalm.cfg里的“initGscUrl”，拿不到就返回失败回调
			String initGscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
			if (TextUtils.isEmpty(initGscUrl)) {
				Logs.i("info", " initGscUrl is null !!!");
				// The failure is reported at once, with a null argument, and no task is started.
				Brasaria_RankListCode.isScore = false;
				brasaria_privateCallBack.GetFail(null);
			} else {
				Logs.i("info", " initGscUrl=="+initGscUrl);
				try {
					JSONObject jStr = new JSONObject();
					jStr.put("interfaceId", "1003");
					jStr.put("tokenId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().userInfo.getUserToken()));
					jStr.put("serviceId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.serviceId));
					jStr.put("channelId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.channelId));
					jStr.put("localeId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.localeId));
	
					jStr.put("platformId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.deviceGroupId));
	
					jStr.put("deviceMac",
							Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo
									.get(Brasaria_Statics.mPhoneInfo_MAC)));
	
					// Sent empty, and the same empty string fills the deviceUniqueId slot of the
					// signature, so the body and the signature agree.
					jStr.put("deviceUniqueId", "");
					
					jStr.put("type", type);
					
					// The score goes out as its decimal string, so 250 becomes "250", the same
					// text passed to the signature below.
					jStr.put("score", String.valueOf(score));
					// A new random key for each submission; its string form is also the first
					// signature argument.
					UUID uuid = UUID.randomUUID();
					Logs.i("info", "uuid="+uuid);
					jStr.put("reqkey", uuid);
					
					// Arguments follow the native parameter order reqkey, serviceId, channelId,
					// localeId, platformId, deviceMac, deviceUniqueId, score, type, tokenId. Each
					// one must equal the value put into the JSON above, or the signature will not
					// match the body.
					String reqsign = brasaria_android_SdkJni.CreateToMD5ToScore(
							Brasaria_Statics.getNotNull(uuid.toString()), 
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId),
							Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)),
							"", 
							Brasaria_Statics.getNotNull(String.valueOf(score)), 
							Brasaria_Statics.getNotNull(type), 
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())
							);
					jStr.put("reqsign", reqsign);
					Logs.i("info","reqsign"+reqsign);
					Logs.i("info","jsonStr"+jStr.toString());
					
					// The encrypted text covers the whole JSON, reqsign included.
					String data = brasaria_android_SdkJni.EncryptToDESFromKey(
							jStr.toString(), Brasaria_Statics.SecretKey);
					ScoreTask sTask = new ScoreTask();
					// urls[0] in the task is the address and urls[1] is the form body.
					sTask.execute(initGscUrl, "jsonStr=" + data);
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_RankListCode.isScore = false;
					mBrasaria_PrivateCallBack.GetFail(null);
				}
			}
		} else {
			Brasaria_RankListCode.isScore = false;
		}
	}		
	
	
	/**
	 * 请求排行榜数据接口
	 */
	public void getData(Brasaria_RankList_PrivateCallBack brasaria_privateCallBack) {
		if(brasaria_privateCallBack != null){
			mBrasaria_PrivateCallBack = brasaria_privateCallBack;
			//解析包中的ourpalm.cfg里的“initGscUrl”，拿不到就返回失败回调
			String initGscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
			if (TextUtils.isEmpty(initGscUrl)) {
				Logs.i("info", " initGscUrl is null !!!");
				brasaria_privateCallBack.GetFail(null);
			} else {
				Logs.i("info", " initGscUrl=="+initGscUrl);
				try {
					JSONObject jStr = new JSONObject();
					// Unlike the score request, this body carries no type, score, reqkey or
					// reqsign and is encrypted without a signature.
					jStr.put("interfaceId", "1000");
					jStr.put("tokenId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().userInfo.getUserToken()));
					jStr.put("serviceId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.serviceId));
					jStr.put("channelId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.channelId));
					jStr.put("localeId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.localeId));
		
					jStr.put("platformId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.deviceGroupId));
		
					jStr.put("deviceMac",
							Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo
									.get(Brasaria_Statics.mPhoneInfo_MAC)));
		
					jStr.put("deviceUniqueId", "");
					String data = brasaria_android_SdkJni.EncryptToDESFromKey(
							jStr.toString(), Brasaria_Statics.SecretKey);
					RankTask rTask = new RankTask();
					rTask.execute(initGscUrl, "jsonStr=" + data);
				} catch (JSONException e) {
					e.printStackTrace();
					brasaria_privateCallBack.GetFail(null);
				}
			}
		}
		
	}
	/**
	 * 排行榜任务
	 */
	private class RankTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String s = "";
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				// The ranking request passes null for the header argument, where ScoreTask passes
				// Brasaria_Statics.getHeader(). Any exception leaves s as the empty string.
				s = http.Get_HttpString(urls[0], urls[1], false, true, null, 0);
			} catch (Exception e) {

			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result="+result);
				if (result != null) {
					
					String res = brasaria_android_SdkJni
							.DecryptByDESFromKey(result);
					Logs.i("info", "res="+res);
					JSONObject jStr = new JSONObject(res);
					// Success needs both status "0" and actFlag "1", compared with equals, so a
					// numeric 0 would not match. JSONObject.get throws when a key is missing: a
					// reply with status "0" and no actFlag lands in the catch and yields
					// GetFail(null).
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")&& jStr.get("actFlag").equals("1")) {
						mBrasaria_PrivateCallBack.GetSuccess(jStr);
					}else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						// Status "1" and every other status both end in GetFail with the parsed
						// reply.
						Logs.i("info","RankTask  else ="+jStr.toString());
							mBrasaria_PrivateCallBack.GetFail(jStr);
					}else 	{
						Logs.i("info", "RankTask else ="+jStr.toString());
						mBrasaria_PrivateCallBack.GetFail(jStr);
					}
					
				} else {
					mBrasaria_PrivateCallBack.GetFail(null);
				}
			} catch (Exception e) {
				// Decryption, parsing and missing-key errors all end here with a null argument.
				e.printStackTrace();
				mBrasaria_PrivateCallBack.GetFail(null);
			}
		}
	}
	
	/**
	 * Score submission task: it sends the request with the shared header and clears the isScore
	 * flag once the reply arrives.
	 */
	private class ScoreTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String s = "";
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				// Any exception leaves s as the empty string.
				s = http.Get_HttpString(urls[0], urls[1], false, true, Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {

			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			// Cleared first, so the flag is reset even when decrypting or parsing the reply fails.
			Brasaria_RankListCode.isScore = false;
			try {
				Logs.i("info", "result="+result);
				if (result != null) {
					String res = brasaria_android_SdkJni
							.DecryptByDESFromKey(result);
					Logs.i("info", "res="+res);
					JSONObject jStr = new JSONObject(res);
					// Only status "0" is needed here; no actFlag check.
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")) {
						mBrasaria_PrivateCallBack.GetSuccess(jStr);
					}else 	{
						Logs.i("info", "积分操作失败="+jStr.toString());
						mBrasaria_PrivateCallBack.GetFail(jStr);
					}
					
				} else {
					mBrasaria_PrivateCallBack.GetFail(null);
				}
			} catch (Exception e) {
				// Any failure while decoding or parsing is reported with a null argument.
				mBrasaria_PrivateCallBack.GetFail(null);
			}
		}
	}
	

}
