package brasaria.android.ranklist;

/**
 * 积分上传状态: 上传进行中时为 true, 期间不再发起新的上传.
 */
public class Brasaria_RankListCode {
	/**
	 * A plain static with no lock: check it and set it on the same thread.
	 */
	public static boolean isScore = false;
}
