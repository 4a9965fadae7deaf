package brasaria.android.c.anr;

import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This error is used to get more in-depth information about what's causing an
 * App-Not-Responding error (ANR).
 */
public class Brasaria_ANRError extends Error {
	private static final long serialVersionUID = 1L;
	private static String anrErrorMsg;

	private Brasaria_ANRError(ThreadSnapshot.SnapshotThrowable __cause) {
		super("Application Not Responding", __cause);
	}

	/**
	 * Leaves the error's own trace empty, so a report shows only the cause's snapshot frames and
	 * not the frames of the code that built this error.
	 */
	@Override
	public Throwable fillInStackTrace() {
		setStackTrace(new StackTraceElement[0]);

		return (this);
	}

	/*
	 * Primary factory method:
	 * ---------------------------------------------------------------
	 */

	/**
	 * Collects the stack traces of the main thread and of the threads whose
	 * names start with the given prefix, then creates an ANR error.
	 * 
	 * @param __tag
	 *          A thread name filter.
	 * @param __keepEmptyStacks
	 *          Whether matching threads without a stack trace are kept too.
	 * @return An Error instance without a cause.
	 */
	public static Brasaria_ANRError New(String __tag, boolean __keepEmptyStacks) {
		Thread mainThread = Looper.getMainLooper().getThread();
		anrErrorMsg = "";
		// The main thread sorts last and other threads sort by name in descending order. Since
		// TreeMap treats a result of 0 as the same key, a second thread with an equal name
		// replaces the first.
		final Map<Thread, StackTraceElement[]> stackTraces = new TreeMap<Thread, StackTraceElement[]>(
				new Comparator<Thread>() {
					@Override
					public int compare(Thread a, Thread b) {
						if (a == b)
							return (0);

						if (a == mainThread)
							return (+1);

						if (b == mainThread)
							return (-1);

						return (b.getName().compareTo(a.getName()));
					}
				});

		for (Map.Entry<Thread, StackTraceElement[]> stack : Thread
				.getAllStackTraces().entrySet()) {
			if (stack.getKey() == mainThread
					|| (stack.getKey().getName().startsWith(__tag) && (__keepEmptyStacks || stack
							.getValue().length > 0)))
				stackTraces.put(stack.getKey(), stack.getValue());
		}

		// Keeps the main thread in the map even when getAllStackTraces() did not return it.
		if (!stackTraces.containsKey(mainThread))
			stackTraces.put(mainThread, mainThread.getStackTrace());

		Log.i("CrashHandler",
				"mainThread.getStackTrace =" + mainThread.getStackTrace().toString());
		ThreadSnapshot.SnapshotThrowable selectedBugReportCause = null;

		return (new Brasaria_ANRError(selectedBugReportCause));
	}

	public static Brasaria_ANRError NewMainOnly() {
		Thread mainThread = Looper.getMainLooper().getThread();
		StackTraceElement[] mainStackTrace = mainThread.getStackTrace();
		// Reset first, so getAnrErrorMsg() never returns text from an earlier call.
		anrErrorMsg = "";

		StringBuffer err = new StringBuffer();
		// Each frame becomes a tab, the frame text and a newline.
		for (int i = 0; i < mainStackTrace.length; i++) {
			err.append("\t");
			err.append(mainStackTrace[i].toString());
			err.append("\n");
		}
		anrErrorMsg = err.toString();

		Log.i("CrashHandler", "stackTraces string=" + anrErrorMsg);

		// SnapshotThrowable is an inner class, so it needs a ThreadSnapshot instance; the null
		// cause ends the chain.
		ThreadSnapshot.SnapshotThrowable selectedBugReportCause = new ThreadSnapshot(
				getThreadTitle(mainThread), mainStackTrace).new SnapshotThrowable(
				null);

		return (new Brasaria_ANRError(selectedBugReportCause));
	}

	public static String getAnrErrorMsg() {
		return anrErrorMsg;
	}

	/*
	 * Snapshot implementation:
	 * --------------------------------------------------------------
	 */

	private static String getThreadTitle(Thread __thread) {
		// Gives a title such as "main (state = RUNNABLE)".
		return (__thread.getName() + " (state = " + __thread.getState() + ")");
	}

	/**
	 * Holds the name and stack trace of a thread; its inner Throwable reports
	 * that stack trace as its own.
	 */
	private static class ThreadSnapshot implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String _name;

		private final StackTraceElement[] _stackTrace;

		private ThreadSnapshot(String __name, StackTraceElement[] __stackTrace) {
			_name = __name;
			_stackTrace = __stackTrace;
		}

		private class SnapshotThrowable extends Throwable {
			private static final long serialVersionUID = 1L;

			private SnapshotThrowable(SnapshotThrowable cause) {
				super(ThreadSnapshot.this._name, cause);
			}

			/**
			 * Runs from the Throwable constructor. The outer snapshot is already built by then, so
			 * its stored frames replace the captured ones.
			 */
			@Override
			public Throwable fillInStackTrace() {
				this.setStackTrace(ThreadSnapshot.this._stackTrace);

				return this;
			}
		}
	}
}
