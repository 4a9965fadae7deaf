/*
 * Modal prompt with a message, an optional title and confirm and cancel buttons whose clicks are
 * reported to an OnTipClickListener. The constructor stores the texts, and onCreate applies them
 * when the dialog is first shown; a null button text keeps the layout's default label. Showing the
 * dialog hides the BrasariaFloatManager, and each button dismisses the dialog, notifies the
 * listener and shows the float again. Back, search and menu keys are swallowed, so the buttons are
 * the only way out.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Tip extends Dialog {
	
	/**
	 * Gets one call per button press, made after the dialog has been dismissed.
	 */
	public interface OnTipClickListener{
        public void onClickConfirm();
        public void onClickCancel();
    }
	
	private Button cancel, confirm;
	private Context mContext;
	private String mCancelText;
	private String mConfirmText;
	private String mTipText;
	private OnTipClickListener mOnTipClickListener;
	private String mTipTitle = null;
	private boolean mHideCancel;

	/**
	 * clickListener must not be null, since both buttons call it; hidecancel set to true removes
	 * the cancel button so only confirm remains.
	 */
	public Brasaria_Tip(Context context, boolean hidecancel, String confirmText, String cancelText, String tiptext, OnTipClickListener clickListener) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mHideCancel = hidecancel;
		mConfirmText = confirmText;
		mCancelText = cancelText;
		mTipText = tiptext;
		mOnTipClickListener = clickListener;
		setCanceledOnTouchOutside(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_tip", "layout"));

		TextView mTipTitleView = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_ui_tip", "id"));
		// The title is applied only when Brasaria_Statics.IsNull does not flag it; otherwise the
		// layout's own title text stays.
		if (!Brasaria_Statics.IsNull(mTipTitle)) {
			mTipTitleView.setText(mTipTitle);
		}
		
		confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		if (mConfirmText != null) {
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickConfirm();
				BrasariaFloatManager.getInstance().show(false);
			}
		});
		
		cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		if (mCancelText != null) {
			cancel.setText(mCancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickCancel();
				BrasariaFloatManager.getInstance().show(false);
			}
		});
		
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		if (mHideCancel) {
			cancel.setVisibility(View.GONE);
		}
		
		TextView view = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
		view.setText(mTipText);
	}
	
	public void setTitleIconVisibility(boolean Visibility) {
		
	}
	
	/**
	 * Read only in onCreate, so it takes effect only if set before the dialog is first shown.
	 */
	public void setTitleText(String title) {
		mTipTitle = title;
	}
	
	public void show() {
		super.show();
		BrasariaFloatManager.getInstance().gone(true);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
