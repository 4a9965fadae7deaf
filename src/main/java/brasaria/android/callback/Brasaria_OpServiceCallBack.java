package brasaria.android.callback;

import org.json.JSONObject;

/**
 * Result of a customer service request.
 */
public interface Brasaria_OpServiceCallBack {
	public void Brasaria_Success(JSONObject json);

	/**
	 * json is null when no reply came or it could not be read; otherwise it is the reply whose
	 * status was not "0".
	 */
	public void Brasaria_Fail(JSONObject json);
}
