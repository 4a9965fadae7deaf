package brasaria.android.ranklist;

import org.json.JSONObject;

/**
 * Result of a rank list request, inside the rank list package.
 */
public interface Brasaria_RankList_PrivateCallBack {
	/**
	 * Both outcomes hand over the reply as a JSON object.
	 */
	public void GetSuccess(JSONObject json);

	/**
	 * Failure also gets the JSON reply, not a numeric code.
	 */
	public void GetFail(JSONObject json);
}
