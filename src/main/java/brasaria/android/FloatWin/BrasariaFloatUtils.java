/*
 * Sends one heartbeat request on a background thread and passes the result to the floating window.
 * startHeartbeat reads the URL and starts a thread only when none is recorded. run builds a JSON
 * body of session, role, server and user data, encrypts it through the JNI layer with the static
 * key, and sends it over HTTP. It then decrypts the reply, reads the "show" values, sets
 * BrasariaFloatManager.mFeedBack and calls its refresh.
 */
package brasaria.android.FloatWin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class BrasariaFloatUtils implements Runnable { private int count = 0;

  private Thread mThread = null;
  /**
   * Set by startHeartbeat before the thread starts, so run sees it.
   */
  private String mUrl;

  @Override
  public void run()
  {
    try
    {
      JSONObject j = new JSONObject();
      j.put("service", "palm.platform.ucenter.heartbeat");
      j.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
      j.put("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
      j.put("roleName", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
      j.put("roleLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()));
      j.put("roleVipLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()));
      j.put("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
      j.put("userId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
      j.put("heartbeatType", "0");

      String data = null;

      if (j.length() > 0) {
        data = j.toString();

        if (Brasaria_Statics.IsNull(data))
          Logs.i("info", "Brasaria_FLoat run fail, maybe JSONObject tostring is error");
      }
      else
      {
        Logs.i("info", "Brasaria_FLoat run fail, json length = 0, maybe tokenId is null");
      }

      // The body is encrypted whichever logging branch ran above.
      data = brasaria_android_SdkJni.EncryptToDESFromKey(data, Brasaria_Statics.SecretKey);

      Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
      String reply = go.Get_HttpString(this.mUrl, data, false, true, Brasaria_Statics.getHeader(), 0);

      // A null reply skips processing, leaving mFeedBack and the window as they were.
      if (reply != null) {
        reply = brasaria_android_SdkJni.DecryptByDESFromKey(reply);
        JSONObject returnJson = new JSONObject(reply);
        int show = 0;
        try {
          JSONArray messages = returnJson.getJSONObject("data").getJSONArray("messages");
          // Each pass overwrites show, so only the last message counts. For example, values [1, 0]
          // give 0 and set mFeedBack false; an empty array also gives false.
          for (int i = 0; i < messages.length(); i++) {
            show = messages.getJSONObject(i).getInt("show");
          }
          // Both branches call refresh; only the mFeedBack value differs.
          if (show > 0) {
            BrasariaFloatManager.getInstance().mFeedBack = true;
            BrasariaFloatManager.getInstance().refresh();
          } else {
            BrasariaFloatManager.getInstance().mFeedBack = false;
            BrasariaFloatManager.getInstance().refresh();
          }
        }
        catch (JSONException e) {
          e.printStackTrace();
          Logs.i("info", "Brasaria_FLoat is error, e = " + e);
        }
        catch (Exception e) {
          e.printStackTrace();
          Logs.i("info", "Brasaria_FLoat is error, e = " + e);
        }
        Logs.i("info", "Brasaria_FLoat returnJson=" + returnJson);
      }

      Logs.i("info", "Brasaria_FLoat count = " + this.count);
    }
    catch (Exception e) {
      Logs.i("info", "Brasaria_FLoat is error, e = " + e);
    }
  }

  /**
   * run executes once per thread, so each started thread sends one request.
   */
  public void startHeartbeat()
  {
    try {
      if (this.mThread == null) {
        this.mUrl = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
        this.mThread = new Thread(this);
        this.mThread.start();
        Logs.i("info", "Brasaria_FLoat startHeartbeat...");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only drops the reference without interrupting, so a running request still finishes and a later
   * startHeartbeat can start a new thread.
   */
  public void stopHeartbeat()
  {
    Logs.i("info", "Brasaria_FLoat stopHeartbeat...");
    this.mThread = null;
  }
}
