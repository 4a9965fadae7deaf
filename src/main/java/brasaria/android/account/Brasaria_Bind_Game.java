/*
 * Sends the current game role, meaning session id, user id, role id and name, server id and a
 * combined product code, to the user-core service on a background thread. The request is
 * DES-encrypted through the JNI bridge, and the decrypted reply is only logged, so callers get no
 * result or error back.
 */
package brasaria.android.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 绑定游戏服务器角色接口
 *
 */
public class Brasaria_Bind_Game {

	/**
	 * The context is not kept; the request uses Brasaria_Entry_Model.mActivity instead.
	 */
	public Brasaria_Bind_Game(Context con) {
	}
	
	public void bindGame() {
		// Runs on a new thread each call, so the blocking HTTP request stays off the caller's
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonstr=new JSONObject();
				try {
					jsonstr.put("service", "palm.platform.ucenter.userRoleInfo");
					jsonstr.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
					jsonstr.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
					jsonstr.put("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
					jsonstr.put("roleName", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
					jsonstr.put("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
					// The four local init values are joined with no separator; for example ids 1,
					// 2, 3 and 4 give "1234". The empty strings force text joining even if the
					// fields are numeric.
					jsonstr.put("pCode", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId+""+Brasaria_Entry_Model.getInstance().localInitData.channelId
							+Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId+""+Brasaria_Entry_Model.getInstance().localInitData.localeId));
					
					Logs.i("info", "Brasaria_Bind_Game, jsonstr == "+jsonstr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// If building the JSON fails, no request is sent.
					return;
				}
				String url = Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url();
				String encrypted = brasaria_android_SdkJni.EncryptToDESFromKey(jsonstr.toString(),Brasaria_Statics.SecretKey);
				Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res_tem = go.Get_HttpString(url, encrypted, false, true, Brasaria_Statics.getHeader(), 0);
				String res = "";
				// A null HTTP response leaves res as "", which is what gets logged.
				if (res_tem != null) {
					res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
				}
				Logs.i("info", "Brasaria_Bind_Game, res == "+res);
			}
		}).start();
	}
}
