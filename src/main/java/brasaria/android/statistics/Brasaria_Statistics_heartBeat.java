package brasaria.android.statistics;

import android.os.Handler;
import android.os.Looper;

import brasaria.tools.android.logs.Logs;

/**
 * Online heartbeat: sends the heartbeat statistics log every Brasaria_Statistics_Data.getLogPeriod()
 * seconds (read again before each wait, so a new "period" from the server applies to the next one).
 */
public class Brasaria_Statistics_heartBeat {

	/**
	 * Posts to the main looper, so sendHeartBeatLog always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mRunning = false;

	private final Runnable mHeartBeatRun = new Runnable() {
		@Override
		public void run() {
			// Checked because a run already taken off the queue can still start after
			// DestroyStatisticsHeartBeat.
			if (!mRunning) {
				return;
			}
			new Brasaria_Statistics_Mode().sendHeartBeatLog();
			scheduleNext();
		}
	};

	private void scheduleNext() {
		// The period is in seconds; 60 gives a 60000 ms wait.
		mHandler.postDelayed(mHeartBeatRun, Brasaria_Statistics_Data.getLogPeriod() * 1000L);
	}

	/**
	 * Starts the timer; does nothing when it is already running.
	 */
	public synchronized void CreateStatisticsHeartBeat() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		Logs.i("info", "CreateStatisticsHeartBeat period = " + Brasaria_Statistics_Data.getLogPeriod());
		scheduleNext();
	}

	public synchronized void DestroyStatisticsHeartBeat() {
		mRunning = false;
		mHandler.removeCallbacks(mHeartBeatRun);
		Logs.i("info", "DestroyStatisticsHeartBeat");
	}
}
