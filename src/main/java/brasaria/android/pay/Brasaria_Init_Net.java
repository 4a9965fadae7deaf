/*
 * Fetches the SDK's network init data in the background. The request goes to each configured init
 * URL in turn until one answers. The answer is decrypted and parsed into the model, and the result
 * goes to Init_Net_callback with the flag given to start. bStart blocks a second start while a
 * request is running.
 */
package brasaria.android.pay;

import android.os.AsyncTask;

import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.http.Brasaria_Go_Http;

public class Brasaria_Init_Net  {
	public static int INIT_NET_INIT = 0;
	public static int INIT_NET_LOGIN = 1;
	public static int INIT_NET_LOGIN_USERINFO = 2;
	private int mFlag = INIT_NET_INIT;
	public boolean bStart = false;
	public Brasaria_Init_Net(Init_Net_callback callback) {
		mCallback = callback;
	}
	public void start(int flag) {
		if (bStart)
			return;
		// Without init URLs, the failure is reported at once with the caller's flag, and no task
		// starts.
		if (Brasaria_Entry_Model.getInstance().localInitData.initUrl == null) {
			mCallback.InitFail(flag);
		} else {
			bStart = true;
			mFlag = flag;
			mTask = new ExecuteTask();
			mTask.execute(new String[] { "" });
		}
	}
	/**
	 * Changes which flag the running task reports, since onPostExecute reads mFlag.
	 */
	public void setflag(int flag){
		mFlag = flag;
	}
	public boolean getStart_Stype(){
		return bStart;
	}
	private Init_Net_callback mCallback;
	private ExecuteTask mTask;
	private String GetData(String req, String Url) {
		String response = null;
		// Tries the URLs in order and stops at the first non-null response. For example, with
		// three URLs where only the second answers, two requests and one 300 ms pause are made. If
		// all return null, the result is null, which Response turns into "fail".
		for (int i = 0, len = Brasaria_Entry_Model.getInstance().localInitData.initUrl.length; i < len; i++) {

			response = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
					Brasaria_Entry_Model.getInstance().localInitData.initUrl[i], req, false,
					true, Brasaria_Statics
							.getHeader(), 0);
			if (response != null) {
				break;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	private String Response(String response) {
		if (response == null || response.length() <= 0 ) {
			return "fail";
		}else{
		// The response is DES-decrypted through the JNI layer before parsing. A parse that returns
		// false also yields "fail".
		if(Brasaria_Entry_Model.getInstance().parseNetInitData(
				brasaria_android_SdkJni.DecryptByDESFromKey(response)))
		return "success";
		else return "fail";
		}
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String reqparams = Brasaria_Entry_Model.getInstance().getRequestParams(Brasaria_Entry_Model.METHODS.INIT,null);
			return Response(GetData(reqparams, ""));
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				mCallback.InitFail(mFlag);
			}
			if ("success".equals(result)) {
				/** Analysis AppInfo Data*/
				brasaria_android_SdkJni.AnalysisAppinfo(Brasaria_Entry_Model.getInstance().netInitData.getAnalysisAppinfoRes());
				mCallback.InitSuccess(mFlag);
			} else {
				mCallback.InitFail(mFlag);
			}
			// Cleared only here, so start can be called again once the result has been reported.
			bStart = false;
		}

		@Override
		protected void onCancelled() {

		}

	}

	public interface Init_Net_callback {
		void InitSuccess(int flag);

		void InitFail(int flag);
	}

}
