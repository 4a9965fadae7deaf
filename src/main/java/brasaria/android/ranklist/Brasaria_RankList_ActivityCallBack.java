package brasaria.android.ranklist;

import org.json.JSONObject;

/**
 * Result of the rank list activity page.
 */
public interface Brasaria_RankList_ActivityCallBack {
	/**
	 * @param campaign {"actId":...,"actName":...}
	 */
	public void Brasaria_ActivitySuccess(JSONObject campaign);

	/**
	 * Counterpart of Brasaria_ActivitySuccess, carrying a numeric failure code instead.
	 */
	public void Brasaria_ActivityFail(int code);
}
