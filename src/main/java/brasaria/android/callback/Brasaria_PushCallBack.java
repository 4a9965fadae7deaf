package brasaria.android.callback;

/**
 * Push token result.
 */
public interface Brasaria_PushCallBack {
	/**
	 * @param json {"pushtoken": ...}
	 */
	public void Success(String json);

	public void Fail(String msg);
}
