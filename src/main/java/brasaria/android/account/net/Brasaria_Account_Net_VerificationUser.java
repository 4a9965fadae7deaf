/*
 * Sends a token to the user URL under service code "0002" for a server check, after confirming the
 * URL and that the token is not empty. The reply is handled by the inherited Response, since none
 * is defined here.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;

/**
 * 校验用户合法性
 * 
 * 
 */
public class Brasaria_Account_Net_VerificationUser extends Brasaria_Account_Net {

	public Brasaria_Account_Net_VerificationUser(Context context,
			Account_Net_callback callback) {
		super(context, callback);
	}

	/**
	 * 校验用户合法性
	 * 
	 * @param tokenid
	 */
	public void Verification(String tokenid) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			// A null or empty token fails with Login_ErrorData and the account error text, and no
			// request is sent.
			if (tokenid == null || tokenid.length() <= 0) {
				mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(
						mContext, "brasaria_tip_regist_account_error", "string")));
				return;
			}
			if (tokenid == null || tokenid.length() <= 0) {
				mCallback.Fail(Brasaria_ErrorCode.Login_ErrorData, mContext.getString(Brasaria_GetResId.GetId(
						mContext, "brasaria_tip_regist_pwd_error", "string")));
				return;
			}

			// Set before the task starts so the message is in place when the reply arrives.
			message = mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_dialog_regist_error", "string"));
			JSONObject cjson_params = new JSONObject();
			try {
				cjson_params.put("service", "0002");
				cjson_params.put("tokenId", tokenid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTask = new ExecuteTask();
			// The token travels to the task as part of a single JSON string argument.
			mTask.execute(new String[] { cjson_params.toString() });
		}
	}
}
