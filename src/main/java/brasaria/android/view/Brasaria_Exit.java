/*
 * Shows a modal exit confirmation that cannot be dismissed by touching outside or by the back,
 * search or menu keys. Confirming dismisses the dialog, calls Brasaria_Statics.exitGame, then
 * hides and resets the BrasariaFloatManager; cancelling dismisses the dialog and shows the float
 * again. show hides the float while the dialog is up, so each button decides whether the float
 * comes back.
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

public class Brasaria_Exit extends Dialog {
	
	private Context mContext;
	private Button cancel, confirm;
	private TextView mTextView;

	public Brasaria_Exit(Context context) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		setCanceledOnTouchOutside(false);
	}

	public Brasaria_Exit(Context context, int theme) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Views are looked up by resource name through Brasaria_GetResId, so the layout must contain
	 * brasaria_tip_msg, brasaria_tip_confirm_btn and brasaria_tip_cancel_btn.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_tip_exit", "layout"));

		mTextView = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
		mTextView.setText(Brasaria_GetResId.GetString(mContext, "brasaria_exit_msg"));
		
		confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Brasaria_Statics.exitGame();
				BrasariaFloatManager.getInstance().gone(true);
				BrasariaFloatManager.getInstance().reset();
			}
		});
		
		cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				BrasariaFloatManager.getInstance().show(false);
			}
		});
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
