package brasaria.android.c.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import brasaria.tools.android.logs.Logs;

/**
 * Watches the main thread: posts a tick to the main looper and, when the tick has not run after
 * the timeout, reports an ANR to the listener once for that stall.
 */
public class Brasaria_ANRWatchDog extends Thread {

	private static final String TAG = "CrashHandler";

	public interface ANRListener {
		public void onAppNotResponding(Brasaria_ANRError error);
	}

	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private final int mTimeoutInterval;
	private ANRListener mAnrListener = null;
	private boolean mIgnoreDebugger = false;
	private boolean mReportMainThreadOnly = false;

	// true from the post of a tick until the main thread runs it
	private volatile boolean mTickPending = false;

	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			mTickPending = false;
		}
	};

	/**
	 * @param timeoutInterval ms the main thread may stay blocked before it is reported
	 */
	public Brasaria_ANRWatchDog(int timeoutInterval) {
		super();
		mTimeoutInterval = timeoutInterval;
		setName("|ANR-WatchDog|");
	}

	public Brasaria_ANRWatchDog setANRListener(ANRListener listener) {
		mAnrListener = listener;
		return this;
	}

	/**
	 * @param ignoreDebugger true to report a blocked main thread even while a debugger is attached
	 */
	public Brasaria_ANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
		mIgnoreDebugger = ignoreDebugger;
		return this;
	}

	/**
	 * Reports only the main thread's stack (Brasaria_ANRError.NewMainOnly()).
	 */
	public Brasaria_ANRWatchDog setReportMainThreadOnly() {
		mReportMainThreadOnly = true;
		return this;
	}

	@Override
	public void run() {
		boolean reported = false;
		while (!isInterrupted()) {
			if (!mTickPending) {
				mTickPending = true;
				reported = false;
				mUiHandler.post(mTicker);
			}

			try {
				Thread.sleep(mTimeoutInterval);
			} catch (InterruptedException e) {
				Logs.i(TAG, "ANRWatchDog interrupted");
				return;
			}

			if (mTickPending && !reported) {
				reported = true;
				if (!mIgnoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
					Logs.i(TAG, "ANRWatchDog: main thread blocked while a debugger is attached, not reported");
					continue;
				}

				Brasaria_ANRError error;
				if (mReportMainThreadOnly) {
					error = Brasaria_ANRError.NewMainOnly();
				} else {
					error = Brasaria_ANRError.New("", false);
				}
				Logs.i(TAG, "ANRWatchDog: main thread blocked for " + mTimeoutInterval + " ms");
				if (mAnrListener != null) {
					mAnrListener.onAppNotResponding(error);
				}
			}
		}
	}
}
