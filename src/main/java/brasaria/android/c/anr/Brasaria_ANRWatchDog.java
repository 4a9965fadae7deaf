package brasaria.android.c.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import brasaria.tools.android.logs.Logs;

/**
 * Watches the main thread: posts a tick to the main looper and, when no tick has run after the
 * timeout, reports an ANR to the listener once for that stall.
 */
public class Brasaria_ANRWatchDog extends Thread {

	private static final String TAG = "CrashHandler";

	public interface ANRListener {
		public void onAppNotResponding(Brasaria_ANRError error);
	}

	/**
	 * Bound to the main looper, so mTicker always runs on the main thread whichever thread builds
	 * the watchdog.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private final int mTimeoutInterval;
	private ANRListener mAnrListener = null;
	/**
	 * The setters write plain fields: call them before start(), which makes them visible to the
	 * watchdog thread.
	 */
	private boolean mIgnoreDebugger = false;
	private boolean mReportMainThreadOnly = false;

	// counts the ticks the main thread has run
	private volatile int mTick = 0;

	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			mTick++;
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
		// Reports once per stall; cleared as soon as a tick runs again.
		boolean reported = false;
		while (!isInterrupted()) {
			// a tick each round, so a tick the looper dropped does not stop the watch
			int lastTick = mTick;
			mUiHandler.post(mTicker);

			try {
				// A stall becomes visible only at the end of a full sleep. With 5000 ms, any stall
				// of 10 s or more is always reported; shorter ones may be missed.
				Thread.sleep(mTimeoutInterval);
			} catch (InterruptedException e) {
				Logs.i(TAG, "ANRWatchDog interrupted");
				// Interrupting the thread is the only way to stop it.
				return;
			}

			if (mTick != lastTick) {
				reported = false;
			} else if (!reported) {
				reported = true;
				// The stall is already marked reported here, so it is not reported after the
				// debugger detaches either, until a tick runs again.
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
					// Called on the watchdog thread, not the main thread.
					mAnrListener.onAppNotResponding(error);
				}
			}
		}
	}
}
