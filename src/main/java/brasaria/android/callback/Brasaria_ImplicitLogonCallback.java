package brasaria.android.callback;

import org.json.JSONObject;

/**
 * Result of the implicit (silent) quick login.
 */
public interface Brasaria_ImplicitLogonCallback {
	/**
	 * @param userInfo the user info of the login reply
	 */
	public void Brasaria_Success(JSONObject userInfo);

	public void Brasaria_Fail(int code);
}
