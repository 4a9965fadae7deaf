/*
 * Shows a campaign page in a dialog holding a WebView and a close button. The constructor stores
 * the URL and a callback. onCreate inflates the layout, attaches a WebViewClient that shows and
 * stops the shared loading indicator around each page load, and loads the URL with the headers
 * from Brasaria_Statics.getHeader. The close button dismisses the dialog and calls
 * GetSuccess(null), while Back dismisses it without calling the callback; Menu and Search are
 * swallowed.
 */
package brasaria.android.ranklist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_RankList_Activity extends Dialog {

	private Context mContext;
	private String mUrl;
	private Brasaria_RankList_PrivateCallBack mCallBack;

	private Brasaria_RankList_Activity(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public Brasaria_RankList_Activity(Context context, int theme, String url,
			Brasaria_RankList_PrivateCallBack callBack) {
		super(context, theme);
		mContext = context;
		mUrl = url;
		mCallBack = callBack;
		// Touches outside the dialog do not dismiss it, leaving the close button and the Back key
		// as the ways out here.
		this.setCanceledOnTouchOutside(false);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_ranklist", "layout"));
		WebView mWebView = (WebView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_ranklist_webview",
				"id"));
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);

		WebViewClient wvc = new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				// Every link is loaded in this same WebView rather than handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				// Each page start shows the loading indicator again; onPageFinished stops it.
				Brasaria_Loading
						.show_Loading(
								mContext,
								mContext.getString(Brasaria_GetResId
										.GetId(mContext,
												"brasaria_tip_loading",
												"string")), false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
				Brasaria_Loading.stop_Loading();
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i("info", "onLoadResource, url == " + url);
				super.onLoadResource(view, url);
			}
		};
		mWebView.setWebViewClient(wvc);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Each setWebViewClient replaces the previous client, so wvc, set last, is the one in
		// effect.
		mWebView.setWebViewClient(wvc);

		// Only this first load sends the extra headers; links followed through
		// shouldOverrideUrlLoading load without them.
		mWebView.loadUrl(mUrl, Brasaria_Statics.getHeader());

		Button mbutton = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_ranklist_btn", "id"));
		mbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Brasaria_RankList_Activity.this.dismiss();
				// GetSuccess receives null; the bridge in Brasaria_RankList ignores its argument
				// and reports the stored campaign.
				mCallBack.GetSuccess(null);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Back acts on key-up: its down and repeat events are consumed further below, so one press
		// dismisses once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Logs.i("info", "evnet");
				// Dismissing here does not call mCallBack, so the caller gets neither success nor
				// failure.
				this.dismiss();

				return flag;
			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
				return flag;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
				return flag;
			}
		}
		// All other keys keep the default Dialog handling.
		return super.dispatchKeyEvent(event);

	}

}
