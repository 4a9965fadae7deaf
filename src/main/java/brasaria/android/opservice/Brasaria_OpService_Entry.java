/*
 * Gives a singleton entry point to the customer-service features. EnterServiceQuestion builds the
 * question URL and opens it in a new webview on the main activity's UI thread. GetNewReplyInfo
 * asks Brasaria_OpService_Net for the reply status, using the static Brasaria_OpService_Activity
 * handle, and reports 0, 1 or 2 to the listener. Both calls run setInitUrl first, which depends on
 * the init data held by Brasaria_Entry_Model.
 */
package brasaria.android.opservice;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * 接口入口类.
 */
public class Brasaria_OpService_Entry {
    /**
     * 网络请求回调接口类.
     */
    public interface BrasariaOpServiceCallBack {
        void Brasaria_OpServiceResult(int result);
    }

    private static Brasaria_OpService_Entry mBrasaria_Service_Entry;
    public Brasaria_OpService_WebviewNew mNewWebView;
    private static BrasariaOpServiceCallBack mOpServiceCallBack;
    private String initUrl;

    private Brasaria_OpService_Entry() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static Brasaria_OpService_Entry getInstance() {
        if (mBrasaria_Service_Entry == null) {
            mBrasaria_Service_Entry = new Brasaria_OpService_Entry();
        }
        return mBrasaria_Service_Entry;
    }

    /**
     * 进入新版服务中心.
     */
    public void EnterServiceQuestion() {
        setInitUrl();
        // The webview is created and shown on the UI thread of the activity stored in
        // Brasaria_Entry_Model.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewWebView = new Brasaria_OpService_WebviewNew(Brasaria_Entry_Model.mActivity);
                mNewWebView.show_webview(initUrl);
            }
        });
    }

    /**
     * 获取客服回复状态 回调结果：myStatus为"0"时返回0，否则返回1，请求失败或解析异常返回2。
     */
    public void GetNewReplyInfo(Brasaria_OpService_Entry.BrasariaOpServiceCallBack opServiceListener) {
        mOpServiceCallBack = opServiceListener;
        setInitUrl();
        Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).getNewReplyInfo(
                new Brasaria_OpServiceCallBack() {
                    // The listener is captured per request, so this request's result reaches its
                    // own listener even if a later call overwrites the static field.
                    private final BrasariaOpServiceCallBack mOpServiceCallBack = opServiceListener;

                    @Override
                    public void Brasaria_Success(JSONObject json) {
                        try {
                            // For example, "0" gives 0 and "3" gives 1; a missing myStatus key
                            // makes getString throw, which gives 2.
                            if (json.getString("myStatus").equals("0")) {
                                mOpServiceCallBack.Brasaria_OpServiceResult(0);
                            } else {
                                mOpServiceCallBack.Brasaria_OpServiceResult(1);
                            }
                        } catch (Exception e) {
                            mOpServiceCallBack.Brasaria_OpServiceResult(2);
                        }
                    }

                    @Override
                    public void Brasaria_Fail(JSONObject json) {
                        mOpServiceCallBack.Brasaria_OpServiceResult(2);
                    }
                });
    }

    public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getInitUrl() {
        return initUrl;
    }

    private void setInitUrl() {
        String gscUrl = Brasaria_Entry_Model.getInstance().netInitData.getGscFrontUrl();
        if (TextUtils.isEmpty(gscUrl)) {
            initUrl = "";
        } else {
            String subGscUrl = gscUrl.substring("http://".length());
            String tempInitUrl = subGscUrl.split("/", -1)[0];
            Logs.i("info", "service tempInitUrl =" + tempInitUrl);
            initUrl = Brasaria_Entry_Model.getInstance().netInitData.getAccount_QuestionUrl();
        }
    }
}
