package brasaria.android.callback;

/**
 * Result of a channel dispatcher call.
 */
public interface Brasaria_DispatcherCallBack {
	public void onFinished(String data);
}
