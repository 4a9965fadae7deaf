package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * Shows a toast on the UI thread; callers may be on any thread.
 */
public class Brasaria_Toast {

	public static void makeText(final Context context, final String text,
			final int duration) {
		// A toast needs the main looper, so calls from other threads post the show there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	/**
	 * Uses Brasaria_Entry_Model.mActivity as the context.
	 */
	public static void makeText_ex(String text, int duration) {
		// mActivity is read at call time, not when a posted show runs.
		makeText(Brasaria_Entry_Model.mActivity, text, duration);
	}
}
