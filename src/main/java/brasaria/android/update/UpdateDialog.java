/*
 * Shows download progress in a dialog built from a layout with a clipped progress image and two
 * text views. Progress arrives on its handler as message 291, with arg1 as the bytes done and arg2
 * as the total. The handler turns these into a percentage and readable sizes. The views exist only
 * after onCreate, so updates that arrive earlier are skipped. Back, menu and search keys are
 * consumed so they never reach default dialog handling.
 */
package brasaria.android.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

@SuppressLint("HandlerLeak")
public class UpdateDialog extends Dialog {
	/**
	 * Stays null until init runs from onCreate; the handler checks it to skip updates that arrive
	 * before then.
	 */
	private ClipDrawable mClipDrawable;
	private TextView mSizeText;
	private TextView mPercentText;
	private Context mContext;
	public static final int MB_2_BYTE = 1024 * 1024;
	public static final int KB_2_BYTE = 1024;
	/**
	 * Shows up to two decimals and drops trailing zeros.
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat(
			"0.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(mContext);
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Handler() binds to the looper of the thread that creates the dialog, so a download thread
	 * can post progress here and the view updates run on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291: // download progress
				Log.i("info", "msg.arg1=" + msg.arg1 + "msg.arg2=" + msg.arg2);
				// A total of zero or less skips the update completely.
				if (msg.arg2 > 0) {
					String nowLength = getNotiPercent(msg.arg1, msg.arg2);
					Log.i("info", "msg.arg1=" + nowLength);

					int rate = Integer.valueOf(nowLength);
					if (mClipDrawable != null) {

						// ClipDrawable levels run from 0 to 10000, so the percentage is scaled by
						// 100. For example, 524288 of 2097152 bytes gives 25, level 2500, "25%"
						// and "512K/2M".
						mClipDrawable.setLevel(rate * 100);
						mPercentText.setText(rate + "%");
						mSizeText.setText(getAppSize(msg.arg1) + "/"
								+ getAppSize(msg.arg2));

					}
				}
				break;
			default:
				break;
			}

		}
	};



	/**
	 * Returns 0 when either value is zero or less, and caps the result at 100. The percentage is
	 * truncated, so 999 of 1000 gives "99".
	 */
	public static String getNotiPercent(long nowLength, long totalLength) {
		int percent = 0;

		if (nowLength > 0 && totalLength > 0) {
			if (nowLength > totalLength) {
				percent = 100;
			} else {
				percent = (int) ((double) nowLength / totalLength * 100);
			}
		}

		StringBuilder sb = new StringBuilder(16);
		sb.append(percent);
		return sb.toString();
	}

	/**
	 * For example, 1536 gives "1.5K", 1572864 gives "1.5M", 500 gives "500B", and zero or less
	 * gives "0M".
	 */
	public static CharSequence getAppSize(long size) {
		if (size <= 0) {
			return "0M";
		}
		if (size >= MB_2_BYTE) {
			StringBuilder sb = new StringBuilder(16);
			sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE))
					.append("M");
			return sb;
		} else if (size >= KB_2_BYTE) {
			StringBuilder sb = new StringBuilder(16);
			sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
					.append("K");
			return sb;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(size).append("B");
			return sb.toString();
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Resources are looked up by name at runtime, and the cast below requires the image's
		// drawable to be a ClipDrawable.
		View v = inflater.inflate(
				Brasaria_GetResId.GetId(mContext, "brasaria_update_loading",
						"layout"), null);
		ImageView progressImage = (ImageView) v.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_update_progress", "id"));
		mClipDrawable = (ClipDrawable) progressImage.getDrawable();

		mSizeText = (TextView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_upadate_tv1", "id"));
		mPercentText = (TextView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_upadate_tv2", "id"));
		this.setContentView(v);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent  event.getKeyCode() = "
				+ event.getKeyCode());
		// Back, menu and search are consumed on up, down and multiple actions, and enter only on
		// up; every other event goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

			else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Logs.i("info", "dispatchKeyEvent  按下了");
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}
}
