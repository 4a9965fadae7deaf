package brasaria.android.ranklist;

import org.json.JSONObject;

/**
 * Whether a rank list campaign is running.
 */
public interface Brasaria_RankList_CallBack {
	/**
	 * @param campaign {"actId":...,"actName":...}
	 */
	public void Brasaria_WithCampaign(JSONObject campaign);

	/**
	 * Counterpart of Brasaria_WithCampaign: no campaign, with a numeric code.
	 */
	public void Brasaria_Withoutcampaign(int code);
}
