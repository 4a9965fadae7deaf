/*
 * A loading dialog for auto-login that shows an animated image, a welcome text with the user name
 * and a switch button whose clicks go to the caller's callback. Outside touches and the back, menu
 * and search keys are all ignored, so code must close it through stop_Loading. Callers should use
 * show(String), because the tip text view exists only after onCreate has run.
 */
package brasaria.android.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Account_AutoLogin_LoadDIalog extends Dialog implements View.OnClickListener {
    private TextView tipTextView;
    private Context mContext;
    private ImageView mSwittchBtn;
    private onClickSwittchBtn_callback mOnClick_Callback;

    public interface onClickSwittchBtn_callback {
        void onClick();
    }

    public Brasaria_Account_AutoLogin_LoadDIalog(Context context, onClickSwittchBtn_callback callback) {
        // The dialog style is looked up by resource name at runtime.
        super(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
        mContext = context;
        mOnClick_Callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_ui_autoloading", "layout"));
        setCanceledOnTouchOutside(true);
        ImageView loadingImage = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_loadingimg", "id"));
        tipTextView = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_autoloading_username", "id"));
        mSwittchBtn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "account_ui_autoloading_swittch", "id"));
        mSwittchBtn.setOnClickListener(this);
        // The animation resource is found by name and started on the loading image once the
        // content view is set.
        Animation loadingAnimation = AnimationUtils.loadAnimation(mContext,
                Brasaria_GetResId.GetId(mContext, "brasaria_loading_anim", "anim"));
        setCanceledOnTouchOutside(false); // Sets whether this dialog is
        // canceled when touched outside
        // the window's bounds. If setting
        // to true, the dialog is set to be
        // cancelable if not already set.

        loadingImage.startAnimation(loadingAnimation);
    }

    public void show(String UserName) {
        // show() comes first because it runs onCreate on the first call, which assigns
        // tipTextView; setting the text earlier would hit a null field.
        show();
        // The name is wrapped in colored HTML, e.g. "Ann" becomes <font
        // color="#f8b551">Ann</font><br>, then passed as the format argument of the
        // brasaria_loginsuccess_tip string.
        String userNameHtml = "<font color=\"#f8b551\">" + UserName + "</font><br>";
        tipTextView.setText(Html.fromHtml(mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_loginsuccess_tip", "string"), userNameHtml)));
    }

    public void stop_Loading() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == this.mSwittchBtn) {
            // The callback is called without a null check, so the constructor must receive a
            // non-null one.
            this.mOnClick_Callback.onClick();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {// 拦截返回键、菜单键和搜索键
        // Back, menu and search are consumed on down, up and multiple actions alike, so the
        // dialog's default handling never sees them; all other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_UP
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))
            return true;
        if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))
            return true;
        return super.dispatchKeyEvent(event);
    }
}
