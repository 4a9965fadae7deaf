package brasaria.android.pay;

import brasaria.tools.android.logs.Logs;

/**
 * Records whether the SDK is online: false when there is no network or the network init failed,
 * true after the network init of a console game (GameType "2") succeeded. Called from worker
 * threads too.
 */
public class Brasaria_OfflineManager {

	private static Brasaria_OfflineManager mInstance;
	/**
	 * Volatile because worker threads write it and other threads may read it.
	 */
	private volatile boolean mOnline = false;

	private Brasaria_OfflineManager() {
	}

	/**
	 * Synchronized so that threads racing on first use still share one instance.
	 */
	public static synchronized Brasaria_OfflineManager getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OfflineManager();
		}
		return mInstance;
	}

	public void ManageOffline(boolean online) {
		mOnline = online;
		Logs.i("info", "Brasaria_OfflineManager ManageOffline online = " + mOnline);
	}
}
