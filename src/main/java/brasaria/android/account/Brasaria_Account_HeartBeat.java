/*
 * Periodically reports the current session, role, server and user to a heartbeat URL, and uses the
 * reply to switch the floating window's feedback marker on or off. startHeartbeat copies the URL
 * and interval from netInitData and starts a worker thread. run loops while the run flag is set:
 * it sleeps first, then sends a DES-encrypted JSON request and decrypts the reply. Any exception
 * in a pass, or an interval that is empty or "0", clears the flag and ends the loop, and
 * stopHeartbeat clears it from outside.
 */
package brasaria.android.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 支持游戏客户端上报一些数据，后台再返回一些配置数据回去，游戏客户端根据这些基本配置进行相应的处理
 *
 */
public class Brasaria_Account_HeartBeat
  implements Runnable
{
  private int count = 0;
  private String mTime;
  private Thread mThread = null;
  private String mUrl;
  private boolean run = false;

  public void run()
  {
    // The flag is checked only at the top of each pass, so clearing it during the sleep still lets
    // that pass send one more report.
    while (this.run)
    {
      Logs.i("info", "Brasaria_Account_HeartBeat run...");
      try
      {
        if ((!Brasaria_Statics.IsNull(this.mTime)) && (!this.mTime.equals("0")))
        {
          // The interval is in minutes: "5" gives 1000 * 5 * 60 = 300000 ms before each report. A
          // non-numeric value throws and ends the loop through the generic catch.
          Thread.sleep(1000 * Integer.parseInt(this.mTime) * 60);
          JSONObject j = new JSONObject();
          j.put("service", "palm.platform.ucenter.heartbeat");
          j.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
          j.put("roleId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
          j.put("roleName", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
          j.put("roleLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()));
          j.put("roleVipLevel", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()));
          j.put("serverId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
          j.put("userId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
          j.put("heartbeatType", "1");

          if (j.length() > 0) {
            String data = j.toString();
            if (!Brasaria_Statics.IsNull(data)) {
              // The request body is encrypted with Brasaria_Statics.SecretKey, and only a non-null
              // reply is decrypted and parsed.
              data = brasaria_android_SdkJni.EncryptToDESFromKey(data, Brasaria_Statics.SecretKey);
              Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
              String res_tem = go.Get_HttpString(this.mUrl, data, false, true, Brasaria_Statics.getHeader(), 0);
              if (res_tem != null)
              {
                res_tem = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
                JSONObject reply = new JSONObject(res_tem);

                int show = 0;
                try {
                  JSONArray messages = reply.getJSONObject("data").getJSONArray("messages");
                  // Only the last message's show value survives the loop. An empty messages array
                  // leaves show at 0, which clears mFeedBack, and refresh runs in both branches.
                  for (int i = 0; i < messages.length(); i++) {
                    show = messages.getJSONObject(i).getInt("show");
                  }
                  if (show > 0) {
                    BrasariaFloatManager.getInstance().mFeedBack = true;
                    BrasariaFloatManager.getInstance().refresh();
                  } else {
                    BrasariaFloatManager.getInstance().mFeedBack = false;
                    BrasariaFloatManager.getInstance().refresh();
                  }
                } catch (JSONException e) {
                  // A missing data or messages field is caught here, so the loop keeps running and
                  // the count still advances.
                  e.printStackTrace();
                  Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
                } catch (Exception e) {
                  e.printStackTrace();
                  Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
                }

                Logs.i("info", "Brasaria_Account_HeartBeat returnJson=" + reply);
              }
              // The count rises after every send, including when the reply is null.
              this.count += 1;
              Logs.i("info", "Brasaria_Account_HeartBeat count = " + this.count);
            } else {
              Logs.i("info", "Brasaria_Account_HeartBeat run fail, maybe JSONObject tostring is error");
              this.run = false;
            }
          }
          else {
            Logs.i("info", "Brasaria_Account_HeartBeat run fail, json length = 0, maybe tokenId is null");
            this.run = false;
          }
        }
        else {
          Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat, time is 0");
          this.run = false;
        }
      }
      catch (InterruptedException e) {
        e.printStackTrace();
        Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
        this.run = false;
      }
      catch (Exception e)
      {
        Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
        this.run = false;
      }
    }
  }

  public void startHeartbeat()
  {
    this.run = true;
    // While a thread reference is held, start only sets the flag. URL and interval are read once
    // per new thread, and a worker that ended on its own keeps the reference, so nothing new
    // starts until stopHeartbeat clears it.
    if (this.mThread == null)
      try {
        this.mUrl = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
        this.mTime = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_time();
        this.mThread = new Thread(this);
        this.mThread.start();
        Logs.i("info", "Brasaria_Account_HeartBeat startHeartbeat...");
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  public void stopHeartbeat()
  {
    Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat...");
    // The thread is not interrupted: clearing the flag and the reference lets the worker finish
    // its current pass, and a later startHeartbeat can create a new thread.
    this.run = false;
    this.mThread = null;
  }
}
