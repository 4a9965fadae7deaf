package brasaria.android.ranklist;

/**
 * Result of a score upload.
 */
public interface Brasaria_RankList_ScoreCallBack {
	public void Brasaria_ScoreSuccess();

	/**
	 * Failure carries a numeric code; success carries nothing.
	 */
	public void Brasaria_ScoreFail(int code);
}
