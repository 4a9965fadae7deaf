/*
 * Supplies a random device ID, reading the stored one first and requesting one from the server
 * through Brasaria_Account_Net_CreateRandomDeviceId when none is stored. The network callback is
 * wired in the constructor. Results reach the caller only through the callback kept by the
 * asynchronous GetDeviceUniqueId, so that method must run before a fetch started from the
 * synchronous one can report anything.
 */
package brasaria.android.account;

import android.content.Context;

import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_CreateRandomDeviceId;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_GetDeviceUniqueId {

	public interface Account_GetDeviceUniqueId_Callback {
		/** 获取设备唯一编号，成功 */
		public void GetDeviceUniqueId(String DeviceUniqueId);

		/** 获取设备唯一编号，失败 */
		public void GetDeviceUniqueIdFail();
	}

	private static final String LOG_TAG = "Our_GetDeviceUniqueId >> ";
	/** 重试次数 */
	private static final int RetryNum_MAX = 3;
	/**
	 * Counts attempts on this instance and is never reset. It rises before each read or request,
	 * so with RetryNum_MAX at 3, a first call and two retries send three requests. The third
	 * failure (3 < 3 is false) then reports GetDeviceUniqueIdFail.
	 */
	private int mRetryNum = 0;

	private Brasaria_Account_Net_CreateRandomDeviceId mBrasaria_Account_Net_CreateRandomDeviceId;
	private Account_GetDeviceUniqueId_Callback mCallback;

	public Brasaria_Account_GetDeviceUniqueId(Context con) {
		Logs
				.i("info", LOG_TAG + "Brasaria_Account_GetDeviceUniqueId  init");
		mBrasaria_Account_Net_CreateRandomDeviceId = new Brasaria_Account_Net_CreateRandomDeviceId(
				con, mAccount_Net_callback);
	}

	/** 获取设备唯一Id */
	public void GetDeviceUniqueId(Account_GetDeviceUniqueId_Callback Callback) {
		mCallback = Callback;
		String DeviceId = ReadDeviceUniqueId();
		Logs.i("info", LOG_TAG
				+ "GetDeviceUniqueId  mRetryNum = " + mRetryNum
				+ " DeviceId = " + DeviceId);
		mRetryNum++;
		// 读不到，就向服务器获取
		if (Brasaria_Statics.IsNull(DeviceId)) {
			mBrasaria_Account_Net_CreateRandomDeviceId
					.CreateRandomDeviceId();
		}
		// 读到，就不获取了，直接返回
		else {
			if (mCallback != null) {
				mCallback.GetDeviceUniqueId(DeviceId);
			}
		}
	}

	/** 同步获取 */
	public String GetDeviceUniqueId() {
		// Returns null at once when nothing is stored. It also starts a server request, whose
		// result goes only to the callback kept from an earlier asynchronous call, if any.
		String DeviceId = ReadDeviceUniqueId();
		// 读不到，就再次获取
		if (Brasaria_Statics.IsNull(DeviceId)) {
			GetDeviceUniqueId(mCallback);
		}
		return DeviceId;
	}

	/** 读取设备唯一Id */
	public static String ReadDeviceUniqueId() {
		String DeviceUniqueId = Brasaria_Account_Net_Login_Quick
				.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		// Anything IsNull rejects becomes null, so callers see either a stored ID or null.
		if (Brasaria_Statics.IsNull(DeviceUniqueId)) {
			DeviceUniqueId = null;
		}
		return DeviceUniqueId;
	}

	private Brasaria_Account_Net.Account_Net_callback mAccount_Net_callback = new Brasaria_Account_Net.Account_Net_callback() {
		/** 获取随机设备Id网络返回成功 */
		@Override
		public void Success(String token, JSONObject j) {
			String DeviceId = ReadDeviceUniqueId();
			Logs.i("info", LOG_TAG
					+ "AccountNetSuccess  mRetryNum = " + mRetryNum
					+ " DeviceId = " + DeviceId + " token = " + token);
			// Re-reads the stored ID after success and falls back to the reply's token only when
			// nothing can be read.
			if (Brasaria_Statics.IsNull(DeviceId)) {
				DeviceId = token;
			}
			if (mCallback != null) {
				mCallback.GetDeviceUniqueId(DeviceId);
			}
		}

		/** 获取随机设备Id网络返回失败 */
		@Override
		public void Fail(int code, String errorMsg) {
			Logs.i("info", LOG_TAG
					+ "AccountNetFail   mRetryNum= " + mRetryNum);
			if (mRetryNum < RetryNum_MAX) {
				// 再次尝试获取
				GetDeviceUniqueId(mCallback);
			} else {
				if (mCallback != null) {
					mCallback.GetDeviceUniqueIdFail();
				}
			}
		}
	};

}
