/*
 * Asks the customer service server whether there are new replies, and returns the answer through a
 * Brasaria_OpServiceCallBack. getNewReplyInfo builds the 1002 request from the logged-in user and
 * the local init data, encrypts it, and starts a ReplyTask. The task posts the request off the UI
 * thread, then decrypts and parses the reply on the UI thread. A reply whose status is "0" goes to
 * Brasaria_Success, and any other reply goes to Brasaria_Fail. The callback receives
 * Brasaria_Fail(null) when there is no URL, the request cannot be built, nothing comes back, or
 * the reply cannot be decrypted or parsed.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 客服回复状态请求: POST 到 cfg 的 initGscUrl, interfaceId "1002",
 * 与排行榜(1000, 1003)和活动公告(1001)同一组接口, 同样的加密方式.
 * 成功(status "0")的回复含 myStatus.
 */
public class Brasaria_OpService_Net {
    /**
     * One shared instance; its context and callback are replaced by each caller.
     */
    private static Brasaria_OpService_Net mOpService_Net = new Brasaria_OpService_Net();
    private Context mContext;
    private Brasaria_OpServiceCallBack mCallBack;

    private Brasaria_OpService_Net() {
    }

    public static Brasaria_OpService_Net getInstance(Context context) {
        // Every call replaces the context used by any task that has not yet reached its HTTP
        // request.
        mOpService_Net.mContext = context;
        return mOpService_Net;
    }

    /**
     * 获取客服回复状态.
     */
    public void getNewReplyInfo(Brasaria_OpServiceCallBack callBack) {
        // callBack must not be null, because every failure path calls it.
        mCallBack = callBack;
        String initGscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
        // TextUtils.isEmpty treats both a null and an empty initGscUrl as not configured.
        if (TextUtils.isEmpty(initGscUrl)) {
            Logs.i("info", " initGscUrl is null !!!");
            mCallBack.Brasaria_Fail(null);
            return;
        }
        Logs.i("info", " initGscUrl==" + initGscUrl);
        try {
            JSONObject jStr = new JSONObject();
            jStr.put("interfaceId", "1002");
            jStr.put("tokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
            jStr.put("serviceId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
            jStr.put("channelId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
            jStr.put("localeId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
            jStr.put("deviceGroupId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
            jStr.put("deviceMac", Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));
            jStr.put("deviceUniqueId", "");
            // The request JSON is encrypted with SecretKey and sent as the single form field
            // jsonStr.
            String data = brasaria_android_SdkJni.EncryptToDESFromKey(jStr.toString(), Brasaria_Statics.SecretKey);
            new ReplyTask().execute(initGscUrl, "jsonStr=" + data);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallBack.Brasaria_Fail(null);
        }
    }

    private class ReplyTask extends AsyncTask<String, Void, String> {
        /**
         * Copies the callback when the task is built, so a later getNewReplyInfo call, which
         * replaces the shared field, cannot redirect this task's answer.
         */
        private final Brasaria_OpServiceCallBack mCallBack = Brasaria_OpService_Net.this.mCallBack;

        @Override
        protected String doInBackground(String... urls) {
            try {
                Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
                // urls[0] is the URL and urls[1] is the form body; any exception becomes null,
                // which onPostExecute reports as failure.
                return http.Get_HttpString(urls[0], urls[1], false, true, Brasaria_Statics.getHeader(), 0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Logs.i("info", "getNewReplyInfo result=" + result);
            try {
                if (result == null) {
                    mCallBack.Brasaria_Fail(null);
                    return;
                }
                JSONObject jStr = new JSONObject(brasaria_android_SdkJni.DecryptByDESFromKey(result));
                Logs.i("info", "getNewReplyInfo res=" + jStr);
                // optString returns "" for a missing status, so a reply without status goes to
                // Brasaria_Fail with the parsed object; {"status":"1"} does the same.
                if ("0".equals(jStr.optString("status"))) {
                    mCallBack.Brasaria_Success(jStr);
                } else {
                    mCallBack.Brasaria_Fail(jStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCallBack.Brasaria_Fail(null);
            }
        }
    }
}
