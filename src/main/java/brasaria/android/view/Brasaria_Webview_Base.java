/*
 * Hosts a JavaScript-bridge WebView inside a dialog and lets loaded pages call native functions by
 * name. onCreate runs init, which inflates the layout and then runs init_webview; that configures
 * the WebView, installs the page client and registers every bridge handler. show_webview opens the
 * dialog and loads a URL with the SDK headers. When a page finishes, a script reads a meta tag and
 * reports it through MetaCallback, which sets the close bar and the back-key behaviour. The first
 * finish after each page start sends a pageInit payload and arms a 20-second timeout;
 * invokeSdkPageLoadNotify cancels it, and otherwise mHandler logs the failure, clears caches and
 * offers a reload. closeDialog destroys the WebView, dismisses the dialog and notifies the close
 * callback; mWebView, isError, isBrasaria_Web, runnable and mHandler are shared between these
 * paths.
 */
package brasaria.android.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.opservice.Brasaria_OpService_Activity;
import brasaria.android.opservice.Brasaria_OpService_Update_Image_Model;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Init_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.uitls.Brasaria_Permission;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.BridgeWebView;
import brasaria.android.utils.jsbridge.BridgeWebViewClient;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Most hooks are protected, so a subclass can replace single bridge handlers, closeBtnOnClick or
 * closeDialog and keep the rest of the page lifecycle.
 */
@SuppressLint("NewApi")
public class Brasaria_Webview_Base extends Dialog {
	/**
	 * Kept for resource lookups, the cache directory and starting the browser, so it must stay
	 * valid while the dialog is alive.
	 */
	private Context mContext;
	protected BridgeWebView mWebView;
	protected ImageView mClosebtn;
	protected RelativeLayout mcloselayout;
	/**
	 * Chooses the back-key path: true sends back to the page via pageBack, false closes the
	 * dialog. MetaCallback sets it from the page's meta tag.
	 */
	protected boolean isBrasaria_Web=true;
	/**
	 * Cleared at each page start and set by onReceivedError. While it is true, MetaCallback
	 * ignores the meta value, so the close bar and back behaviour keep their previous state.
	 */
	protected boolean isError=false;
	/**
	 * Implemented by the caller and invoked once from closeDialog, after the dialog has been
	 * dismissed.
	 */
	public interface Brasaria_Webview_Base_Close_callback{
		public void  Close_Webview();
	}
	protected Brasaria_Webview_Base_Close_callback mClose_callback;
	
	/**
	 * The pending pageInit timeout task posted on mHandler. callJS_pageInit replaces it, and it is
	 * cancelled by MetaCallback for pages that are not "sdk2.0" and by invokeSdkPageLoadNotify.
	 */
	private Runnable runnable;
	/**
	 * With this constructor mClose_callback stays null, so closeDialog skips the notification.
	 */
	public Brasaria_Webview_Base(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * The callback passed here is the one closeDialog invokes after dismissing.
	 */
	public Brasaria_Webview_Base(Context context, int theme, Brasaria_Webview_Base_Close_callback callback) {
		super(context, theme);
		mContext = context;
		this.mClose_callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init runs only when the dialog is first created by show(), so mWebView is null until
		// then; show_webview depends on this order.
		super.onCreate(savedInstanceState);
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		BrasariaFloatManager.getInstance().gone();
		
		// Views are located by resource name at run time, so the layout must define the three ids
		// used below.
		setContentView( Brasaria_GetResId.GetId(mContext, "brasaria_ui_baseview_webview", "layout"));
		
		mClosebtn=(ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ui_webview_closebtn", "id"));
		mcloselayout=(RelativeLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ui_webview_closelayout", "id"));
		// The close bar starts hidden and becomes visible only when MetaCallback sees a page whose
		// meta value is not "sdk2.0".
		mcloselayout.setVisibility(View.GONE);
		mClosebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBtnOnClick();
			}
		});
		// mWebView must be set before init_webview, because every step there and every handler
		// registration dereferences it.
		mWebView=(BridgeWebView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ui_webview", "id"));
		init_webview();
	}
	
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init_webview(){
			  // The background is made fully transparent three ways (colour resource, transparent
			  // colour, alpha 0), so the dialog's own theme shows through until the page paints.
			  mWebView.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_service_transparent", "color"));
			  mWebView.setBackgroundColor(Color.TRANSPARENT);
			  mWebView.getBackground().setAlpha(0);
			  mWebView.setVisibility(View.VISIBLE);
			  mWebView.requestFocus(View.FOCUS_DOWN);
			  // WebView timers are process-wide, so this resumes JavaScript timers that another
			  // WebView may have paused.
			  mWebView.resumeTimers();
			  
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Fixes the text zoom at 100 percent, so the system font scale does not
					// enlarge page text and break the page layout.
					mWebView.getSettings().setTextZoom(100);
				}
				// Every override just defers to the default behaviour; JS alert, confirm and
				// prompt dialogs and progress are not customised.
				WebChromeClient wvcc = new WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, JsResult result) {

						return super.onJsAlert(view, url, message, result);
					}

					@Override
					public void onProgressChanged(WebView view, int progress) {
						super.onProgressChanged(view, progress);
					}

					@Override
					public boolean onJsConfirm(WebView view, String url,
							String message, JsResult result) {
						return super.onJsConfirm(view, url, message, result);
					}

					@Override
					public boolean onJsPrompt(WebView view, String url,
							String message, String defaultValue,
							JsPromptResult result) {
						return super.onJsPrompt(view, url, message,
								defaultValue, result);
					}
				};

				mWebView.setWebChromeClient(wvcc);

				
				mWebView.setWebViewClient(new Brasaria_BridgeWebViewClient(mWebView));
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				mWebView.getSettings().setSupportZoom(false);
				mWebView.getSettings().setBuiltInZoomControls(false);
				mWebView.getSettings().setLoadsImagesAutomatically(true);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.setHorizontalScrollBarEnabled(false);
				mWebView.getSettings().setAppCacheEnabled(true);
				// The same directory serves as both the app cache and the database path.
				// clearWebviewCacheFile deletes it again, and it is recreated here when
				// init_webview runs next.
				String cacheDirPath = mContext.getCacheDir()
						.getAbsolutePath() + "/webviewCache";
				File file=new File(cacheDirPath);
				if(!file.exists()){
					file.mkdirs();
				}
				mWebView.getSettings().setAppCachePath(cacheDirPath);
				mWebView.getSettings().setDatabasePath(cacheDirPath);
				// 5 * 1024 * 1024 = 5,242,880 bytes for the application cache.
				mWebView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
				mWebView.getSettings().setDatabaseEnabled(true);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// On API 21 and later, an https page cannot load any http subresource.
					mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				// The default handler gets bridge messages that carry no registered handler name;
				// it never replies, so the page's callback for such a call never fires.
				mWebView.setDefaultHandler(new BridgeHandler() {
					public void handler(String data, CallBackFunction callback) {

					}

				});

				mWebView.getSettings().setSavePassword(false);
				
				Brasaria_Base_JavaScriptInterface javaInterface=new Brasaria_Base_JavaScriptInterface();
				// Exposed to page script as window.Brasaria_Meta; the script injected in
				// onPageFinished calls its MetaCallback.
				mWebView.addJavascriptInterface(javaInterface, "Brasaria_Meta");
				// Each call below registers one named handler. The functionData array in
				// callJS_pageInit tells the page which names it may call.
				invokeSdkGameUpdateInfo();
				invokeSdkSetUpdatePrompt();
				invokeSdkOpenBrowser();
				invokeSdkEncryptData();
				invokeSdkDecodeData();
				invokeSdkNativeToast();
				invokeSdkCloseWebiew();
				invokeSdkQuitApp();
				invokeSdkGetCurrentUser();
				invokeSdkGetActivateInfo();
				
				invokeSdkCloseKeyboard();
				invokeSdkClipboardCopy();
				invokeSdkOPenKeyboard();
				invokeSdkUploadImg();
				invokeSdkClearAppcache();
				invokeSdkIdentityAuthBindNotify();
				invokeSdkReloadSessionId();
				invokeSdkDelUserByUserName();
				invokeSdkPageLoadNotify();
				invokeSdkPrintConsole();
				invokeSdkLogOut();
				invokeSdkSwitchAccount();
				
	}
	private class Brasaria_BridgeWebViewClient extends BridgeWebViewClient{

		/**
		 * Reset on each page start and set after the first finish, so pageInit is sent once per
		 * start even if onPageFinished fires more than once.
		 */
		private boolean isPageStart=false;
		
		public Brasaria_BridgeWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load; the page never proceeds past an invalid
			// certificate.
			handler.cancel();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading, so navigation after onStop or
			// closeDialog has nulled mWebView is dropped.
			if (mWebView == null || view == null) {
				return true;
			}

			if (url.startsWith("intent://")) {

				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// The BROWSABLE category is added and component and selector are cleared, so
					// the link is matched only against activities that accept browsable intents,
					// not an explicitly named component.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					// Request code -1 means no result is expected; startActivityIfNeeded is called
					// on the SDK's current activity, not on the dialog context.
					Brasaria_Entry_Model.mActivity.startActivityIfNeeded(intent,
							-1);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}
			// Every other URL follows the bridge client's default handling.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Cleared before the new load, so a MetaCallback from this page is honoured unless
			// onReceivedError sets the flag again.
			isError = false;
			super.onPageStarted(view, url, favicon);
			Logs.i("info", "BridgeWebViewClient onPageStarted, url == " + url);
			isPageStart = false;
			// The loading indicator appears at every page start and is stopped one second after
			// the page finishes.
			Brasaria_Loading.show_Loading(mContext, mContext.getString( Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
						if(mWebView!=null){
							
							// The injected script reads the content of meta name="oppage-usetype".
							// A missing tag makes getAttribute throw on null, which the catch
							// turns into an empty string. Example: content "sdk2.0" reaches
							// MetaCallback as "sdk2.0", and no tag reaches it as "".
							mWebView.loadUrl("javascript:" +"( function () { var resultSrc = ''; try {resultSrc = document.querySelector('meta[name=\"oppage-usetype\"]').getAttribute('content');}catch(e){ resultSrc = ''; } "+
							        "window.Brasaria_Meta.MetaCallback(resultSrc); })()");
							
							
						}
						
				super.onPageFinished(view, url);
				// pageInit runs only for the first finish after a start; the flag is set right
				// after, so repeated finish events do not send it again.
				if(!isPageStart){
					callJS_pageInit();
					isPageStart=true;
				}
				
				Logs.i("info", "BridgeWebViewClient onPageFinished, url == " + url);
				// A finished URL containing "event=close" anywhere, such as
				// ".../result?event=close", closes the dialog. The close happens after the page
				// has loaded, and the delayed loading stop below still runs.
				int isCloseUrl = url.indexOf("event=close");
				if (isCloseUrl != -1) {
					closeDialog();
				}
				
				// The no-argument Handler binds to the looper of the calling thread; this callback
				// runs on the WebView's UI thread, so the stop also runs there after 1000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Brasaria_Loading.stop_Loading();
					}
				}, 1000);
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logs.i("info", "BridgeWebViewClient onReceivedError, errorCode =  "
					+ errorCode + " description = " + description
					+ " failingUrl = " + failingUrl);
			// Unsupported-scheme errors are skipped, so a link the WebView cannot handle does not
			// replace the page. Any other error marks isError and loads the bundled error page
			// from the app assets.
			if (errorCode!= WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
				isError = true;
				view.loadUrl("file:///android_asset/ourpalmbase_html/brasaria_error.html");
			}
		}
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request,
				WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}
		}
	class Brasaria_Base_JavaScriptInterface{
		@JavascriptInterface
		public void MetaCallback(final String jsResult) {
			Logs.i("info", "BridgeWebViewClient Brasaria_Base_JavaScriptInterface, MetaCallback == " + jsResult);
			// A meta value that arrives while an error is flagged is dropped, and the close bar
			// keeps its current state.
			if(!isError){
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "sdk2.0" hides the close bar and sends the back key to the page. Any
						// other value, including "" for a missing tag, cancels the pageInit
						// timeout, shows the close bar and makes the back key close the dialog.
						if("sdk2.0".equals(jsResult)){
							mcloselayout.setVisibility(View.GONE);
							isBrasaria_Web=true;
						}else{
							// Cancels the 20-second pageInit timeout, so a page without the sdk2.0
							// marker is never reloaded for missing a load notification.
							if (mHandler!=null) {
								mHandler.removeCallbacks(runnable);
							}
							mcloselayout.setVisibility(View.VISIBLE);
							isBrasaria_Web=false;
						}
					}
				});
				
			}
			
			
		}
		
	}
	
	
	
	/**
	 * show() must come first: it triggers onCreate, which creates mWebView; calling loadUrl before
	 * it would hit a null field.
	 */
	public void show_webview(String url) {
		this.show();
		this.setCanceledOnTouchOutside(false);
		BrasariaFloatManager.getInstance().gone(true);
		// The header map from getHeader is sent as extra request headers with this first request.
		mWebView.loadUrl(url, Brasaria_Statics.getHeader());
	}
	

	@Override
	protected void onStop() {
		// After stop, mWebView is null; the code paths that null-check it (URL override, page
		// finish, pageInit, the timeout handler) do nothing from then on.
		System.gc();
		super.onStop();
		mWebView = null;
		
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", " webviewbase dispatchKeyEvent  event.getKeyCode() = " + event.getKeyCode());
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(isBrasaria_Web){
					pageBack();
				}else{
					closeBtnOnClick();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Logs.i("info", "dispatchKeyEvent  按下了");
				return true;
			}

		} else if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			// Down and repeat events for back, search and menu are swallowed as well, so only the
			// UP branch above reacts.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	// 关闭网页
	protected void invokeSdkCloseWebiew() {
		// The page asks for the dialog to close; no reply is sent, and the dialog is closed
		// through closeDialog.
		mWebView.registerHandler("invokeSdkCloseWebiew", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				closeDialog();
			}

		});
	}

	/**
	 * Expects mWebView to be non-null and leaves it null. The WebView is destroyed before dismiss,
	 * the close callback runs after dismiss, and the upload model is cleared before the floating
	 * window is shown again.
	 */
	protected void closeDialog() {
		Logs.i("info", " invokeSdkCloseWebiewinvokeSdkCloseWebiew ");
		// Resets the shared execution flag in Brasaria_Statics when the dialog closes.
		Brasaria_Statics.IsExecute = false;
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;
		this.dismiss();
		if(mClose_callback!=null){
			mClose_callback.Close_Webview();
		}
		
		Brasaria_OpService_Update_Image_Model.getInstance().cleanUpdateImageModel();
		BrasariaFloatManager.getInstance().show(false);
	}
	
	/**
	 * An empty request, as judged by IsNull, returns "". Any other string is encrypted by the
	 * native DES routine with the key in Brasaria_Statics.SecretKey, and the result is returned to
	 * the page.
	 */
	protected void invokeSdkEncryptData() {
		// 加密
		mWebView.registerHandler("invokeSdkEncryptData", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction callback) {
				if (Brasaria_Statics.IsNull(data)) {
					callback.onCallBack("");
				} else {
					String encrypted = brasaria_android_SdkJni.EncryptToDESFromKey(data,
							Brasaria_Statics.SecretKey);
					callback.onCallBack(encrypted);
				}

			}

		});
	}

	/**
	 * Starts from "" so empty input or a decryption skip still replies. The native routine gets
	 * only the data, with no key argument.
	 */
	protected void invokeSdkDecodeData() {
		// 解密
		mWebView.registerHandler("invokeSdkDecodeData", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction callback) {
				String decrypted = "";
				if (!Brasaria_Statics.IsNull(data)) {
					decrypted = brasaria_android_SdkJni.DecryptByDESFromKey(data);

				}
				callback.onCallBack(decrypted);
			}

		});
	}
	
	/**
	 * Shows the page's text as a short native toast. No reply is sent, so the page's callback for
	 * this call never fires.
	 */
	protected void invokeSdkNativeToast() {
		// 原生toast
		mWebView.registerHandler("invokeSdkNativeToast", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction callback) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,data,Toast.LENGTH_SHORT);
			}

		});
	}
	/**
	 * The data string is used as a URL and handed to whatever app handles ACTION_VIEW; "true" is
	 * returned once startActivity has been called.
	 */
	protected void invokeSdkOpenBrowser() {
		// 打开浏览器
		mWebView.registerHandler("invokeSdkOpenBrowser", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction callback) {
				Logs.i("info", "invokeSdkOpenBrowser url = " + data);
				Uri uri = Uri.parse(data);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
				callback.onCallBack("true");
			}

		});
	}
	
	// 退出游戏
		protected void invokeSdkQuitApp() {
			// Exits the game with no reply to the page.
			mWebView.registerHandler("invokeSdkQuitApp", new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					Brasaria_Statics.exitGame();
				}
			});
		}

		// 复制
	protected void invokeSdkClipboardCopy() {
			// Non-empty text goes to the system clipboard under the label "text" and returns
			// "true"; empty input returns "false" and leaves the clipboard as it was.
			mWebView.registerHandler("invokeSdkClipboardCopy",
					new BridgeHandler() {

						@Override
						public void handler(String data, CallBackFunction callback) {
							if (!Brasaria_Statics.IsNull(data)) {
								ClipboardManager myClipboard;
								myClipboard = (ClipboardManager) Brasaria_Entry_Model.mActivity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData myClip = ClipData.newPlainText("text", data);
								myClipboard.setPrimaryClip(myClip);
								callback.onCallBack("true");
							} else {
								callback.onCallBack("false");
							}

						}

					});
		}
	
	/**
	 * Replies with update details merged into the page's own JSON. Example: data {"a":1} with no
	 * update info returns {"a":1,"name":<app name>}. Malformed data throws before assignment, so
	 * the reply is just {}.
	 */
	@Deprecated
		protected void invokeSdkGameUpdateInfo() {
			mWebView.registerHandler("invokeSdkGameUpdateInfo",
					new BridgeHandler() {

						@Override
						public void handler(String data, CallBackFunction callback) {
							JSONObject UpdateData=new JSONObject();
							try {
								 UpdateData = Brasaria_Statics.IsNull(data) ? UpdateData : new JSONObject(data);
								if (Brasaria_Entry_Model.getInstance().mUpdateInfo != null) {
									// The five update fields are added only when update info
									// exists; values already in the page's JSON under these keys
									// are overwritten.
									UpdateData.put("updateType", Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateType());
									UpdateData.put("version", Brasaria_Entry_Model.getInstance().mUpdateInfo.getNewVersionName());
									UpdateData.put("description", Brasaria_Entry_Model.getInstance().mUpdateInfo.getHtmlData());
									UpdateData.put("fileSize", Brasaria_Entry_Model.getInstance().mUpdateInfo.getFileSize());
									UpdateData.put("updateUrl", Brasaria_Entry_Model.getInstance().mUpdateInfo.getUpdateUrl());
								}
								UpdateData.put("name", Brasaria_Statics.getAppName(Brasaria_Entry_Model.mActivity));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.onCallBack(UpdateData.toString());
						}

					});
		}
		
		/**
		 * Expects {"version":..., "prompt":bool}. Example: {"version":"2.1","prompt":false} saves
		 * "2.1" under brasaria_not_toast_version, and commit writes it synchronously. prompt true
		 * saves nothing. The page receives "true" in every case, even when parsing fails.
		 */
		protected void invokeSdkSetUpdatePrompt() {
			mWebView.registerHandler("invokeSdkSetUpdatePrompt",
					new BridgeHandler() {

						@Override
						public void handler(String data, CallBackFunction callback) {
							JSONObject UpdateData = null;
							Logs.i("info", " Brasaria_Webview_Base invokeSdkSetUpdatePrompt data = " + data);
							try {
								UpdateData = new JSONObject(data);
								String version = UpdateData.getString("version");
								boolean prompt = UpdateData.getBoolean("prompt");
								Logs.i("info", " Brasaria_Webview_Base invokeSdkSetUpdatePrompt prompt = " + prompt);
								if (!prompt) {
									PreferenceManager.getDefaultSharedPreferences(
											Brasaria_Entry_Model.mActivity).edit().putString("brasaria_not_toast_version", version).commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.onCallBack("true");
						}

					});
		}
		
		
	// 上传图片
protected void invokeSdkUploadImg() {
	// Runs at registration time, so each init_webview resets the launch flag to false.
	Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false);
	mWebView.registerHandler("invokeSdkUploadImg",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					try {
						// Both keys, uploadurl and filesize, are required; a missing key or bad
						// JSON is only logged, and the page gets no reply.
						JSONObject jsData = new JSONObject(data);
						String url = jsData.getString("uploadurl");
						String fileSize = jsData.getString("filesize");
						// The page's callback is handed to the upload model, so the reply comes
						// from there, not from this handler.
						Brasaria_OpService_Update_Image_Model.getInstance().setUpdateImageInfo(url, fileSize,callback);
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checked on the UI thread. With storage permission granted, the
								// upload activity starts only while the flag is false, and the
								// flag is set first, so a repeated call cannot open a second
								// upload activity. Without permission, a dialog offers the
								// settings page.
								boolean checkFlag = Brasaria_Permission
										.checkPermission(
												Brasaria_Entry_Model.mActivity,
												Manifest.permission.READ_EXTERNAL_STORAGE);
								boolean opServiceFlag = Brasaria_OpService_Update_Image_Model
										.getInstance().getOpServiceActFlag();
								Logs.i("info","invokeSdkUploadImg checkFlag="+ checkFlag+ ", opServiceFlag="+ opServiceFlag);
								if (checkFlag) {
									if (!opServiceFlag) {
										Logs.i("info",
												"invokeSdkUploadImg startActivity");
										Brasaria_OpService_Update_Image_Model
												.getInstance()
												.setOpServiceActFlag(true);
										Intent intent = new Intent(
												Brasaria_Entry_Model.mActivity,
												Brasaria_OpService_Activity.class);
										Brasaria_Entry_Model.mActivity
												.startActivity(intent);
									}
								} else {
									openPermissionDialog();
								}
							}
						});

					} catch (Exception e) {
						Logs.e("info", "opservice updateImage e =" + e);
					}
				}

			});
}

// 清除cache
protected void invokeSdkClearAppcache() {
	// Clears every WebView and disk cache through clearWebViewCache, then replies "true".
	mWebView.registerHandler("invokeSdkClearAppcache",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					clearWebViewCache();
					callback.onCallBack("true");
				}
			});
}

	/**
	 * On confirm, opens this app's system settings page through a "package:" URI built from its
	 * own package name, so the user can grant the permission there. Cancel does nothing.
	 */
	private void openPermissionDialog() {
		String tiptext = Brasaria_GetResId.GetString(
				Brasaria_Entry_Model.mActivity,
				"brasaria_service_permission_msg");
		Brasaria_Tip mBrasaria_Tip = new Brasaria_Tip(
				Brasaria_Entry_Model.mActivity,
				false,null,null,
				tiptext, new Brasaria_Tip.OnTipClickListener() {
					@SuppressLint("InlinedApi")
					@Override
					public void onClickConfirm() {
						String packageName = Brasaria_Entry_Model.mActivity.getPackageName();
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", packageName, null);
						intent.setData(uri);
						Brasaria_Entry_Model.mActivity.startActivity(intent);
					}
					@Override
					public void onClickCancel() {
					}
				});
		mBrasaria_Tip.show();
	}

/**
 * Replies with the activation code and token id from the init data; a JSON error leaves the fields
 * missing but still replies.
 */
protected void invokeSdkGetActivateInfo(){
	mWebView.registerHandler("invokeSdkGetActivateInfo",
			new BridgeHandler() {

		@Override
		public void handler(String data, CallBackFunction callback) {
			JSONObject activate = new JSONObject();
			try {
				activate.put("activateCode", Brasaria_Entry_Model.getInstance().netInitData.getActivateCode());
				activate.put("activateTokenId", Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onCallBack(activate.toString());
		}

	});
	
}

	// 信息返回页面
protected void callJS_pageInit() {
	// Sends the page its startup context as JSON with sdkData, userData, gameData, deviceData,
	// initData, cpuInfo and functionData, then arms the 20-second load timeout.
	Logs.i("info",
			"  Brasaria_Webview_Base  callJS_pageInit ");
	ConnectivityManager cm = (ConnectivityManager) Brasaria_Entry_Model.mActivity
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	// getActiveNetworkInfo returns null with no connection; the NPE is caught and networkSubType
	// stays 0, which is also the TYPE_MOBILE value.
	NetworkInfo info = cm.getActiveNetworkInfo();
	HashMap<String, String> map = Brasaria_Statics.getHeader();
	JSONObject PageInitData = new JSONObject();
	JSONObject sdkData = new JSONObject();
	int networkSubType = 0;
	try {
		networkSubType = info.getType();
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Every section shares one try, so a JSON or package-lookup failure skips the sections after
	// it, but the partly built PageInitData is still sent.
	try {
		PackageInfo pkg = Brasaria_Entry_Model.mActivity
				.getPackageManager().getPackageInfo(
						Brasaria_Entry_Model.mActivity.getPackageName(),
						0);
		String gameName = pkg.applicationInfo
				.loadLabel(
						Brasaria_Entry_Model.mActivity
								.getPackageManager()).toString();

		sdkData.put("devicePlatformId", "0");
		// Values come from the header map. org.json's put with a null value removes the key, so a
		// missing header field is left out of the JSON rather than sent as null.
		sdkData.put("opid", map.get("opid"));
		sdkData.put("advertising", map.get("advertising_id"));
		sdkData.put("oService", map.get("oService"));
		sdkData.put("deviceGroupId", map.get("deviceGroupId"));
		sdkData.put("localeId", map.get("localeId"));
		sdkData.put("oChannel", map.get("oChannel"));
		sdkData.put("version", map.get("version"));
		sdkData.put("gameType", map.get("gameType"));

		sdkData.put("ucenterEntryUrl", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));

		sdkData.put("ucenterCoreUrl", Brasaria_Statics
				.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url()));

		sdkData.put("bcenterUrl", Brasaria_Statics
				.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url()));
		sdkData.put("statisUrl", Brasaria_Statics
				.getNotNull(Brasaria_Entry_Model.getInstance().netInitData
						.getStatistics_url()));
		sdkData.put("sdkLogSwitch",Brasaria_Statics
				.getNotNull(Brasaria_Entry_Model.getInstance().netInitData
						.getLogSwitch()));
		sdkData.put("protocolSwitch",Brasaria_Entry_Model.getInstance().netInitData
				.getProtocolSwitch());
		sdkData.put("gscFrontUrl", Brasaria_Statics
						.getNotNull(Brasaria_Entry_Model.getInstance().netInitData
								.getGscFrontUrl()));


		// actionId is always "01" and devicePlatformId is always "0" in this payload.
		sdkData.put("actionId", "01");
		sdkData.put("nativeLanguage", Brasaria_Entry_Model.mActivity
				.getResources().getConfiguration().locale.toString());
		// Reports "landscape" or "portrait" from IsLANDSCAPE.
		sdkData.put("screenOrientation",Brasaria_Statics.IsLANDSCAPE() ? "landscape" : "portrait");
		sdkData.put("pushServerUrl",Brasaria_Entry_Model.getInstance().netInitData.getPushServer_Url());
		sdkData.put("identityAuthUrl",Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
		sdkData.put("identityAuthUrl",Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
		sdkData.put("identityAuth",Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuth());
		// Tells the page whether native logging is switched on.
		sdkData.put("debug", Logs.isShowLog);
		sdkData.put("forceBindUIShowSwitch", Brasaria_Entry_Model.getInstance().netInitData.getPayUpgrade_switch());// 是否显示绑定浮条
		sdkData.put("sandBoxSwitch", Brasaria_Entry_Model.getInstance().netInitData
				.getSandBoxSwitch()); // 是否可以新建沙盒
		sdkData.put("forceTouristBindSwitch",Brasaria_Entry_Model.getInstance().netInitData
				.getForceTouristBindSwitch());
		PageInitData.put("sdkData", sdkData);

		
		JSONObject userData = new JSONObject();
		// Session and account fields are taken from the same header map sent with the first
		// request.
		userData.put("sessionId", map.get("sessionId"));
		userData.put("oUser", map.get("oUser"));
		userData.put("userName", map.get("userName"));
		userData.put("palmId", map.get("palmId"));
		
		userData.put("userPhone", map.get("userPhone"));
		userData.put("userEmail", map.get("userEmail"));
		
		PageInitData.put("userData", userData);
		
		
		JSONObject gameData = new JSONObject();
		gameData.put("gameName", gameName);
		gameData.put("oServer", map.get("oServer"));
		gameData.put("oRole", map.get("oRole"));
		// The role name is taken from the current game info and passed through getHeaderValue, as
		// the other direct values are.
		gameData.put("oRoleName", Brasaria_Statics
				.getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
		PageInitData.put("gameData", gameData);

		
		JSONObject deviceData = new JSONObject();
		deviceData.put("device", map.get("device"));
		deviceData.put("deviceIM", map.get("deviceIM"));
		deviceData.put("workNetType", Brasaria_Statics
				.getHeaderValue(DK_GetPhoneInfo.getInstance(
						Brasaria_Entry_Model.mActivity).getDeviceType()));
		deviceData.put("networkSubType", networkSubType);
		deviceData.put("oUa", map.get("oUa"));
		deviceData.put("mac", Brasaria_Statics.getHeaderValue(Brasaria_Statics
				.mMapPhoneInfo.get("p_info_mac")));
		// idfa and device_IDFV are always "0" here.
		deviceData.put("idfa", "0");
		deviceData.put("device_IDFV", "0");
		deviceData.put("deviceUniqueId", map.get("deviceUniqueID"));
		PageInitData.put("deviceData", deviceData);
		
		PageInitData.put("initData", Brasaria_Entry_Model.getInstance().netInitData.getInitNetRes());
		PageInitData.put("cpuInfo", Brasaria_Statics.GetHeaderCpuInfo());
		
		// Lists the handler names the page may call; the order has no effect on the page.
		JSONArray functionData= new JSONArray();
		functionData.put("invokeSdkGameUpdateInfo");
		functionData.put("invokeSdkSetUpdatePrompt");
		functionData.put("invokeSdkOpenBrowser");
		functionData.put("invokeSdkEncryptData");
		functionData.put("invokeSdkDecodeData");
		functionData.put("invokeSdkNativeToast");
		functionData.put("invokeSdkCloseWebiew");
		functionData.put("invokeSdkQuitApp");
		functionData.put("invokeSdkGetCurrentUser");
		functionData.put("invokeSdkGetActivateInfo");
		
		functionData.put("invokeSdkCloseKeyboard");
		functionData.put("invokeSdkClipboardCopy");
		functionData.put("invokeSdkOPenKeyboard");
		functionData.put("invokeSdkUploadImg");
		functionData.put("invokeSdkClearAppcache");
		functionData.put("invokeSdkIdentityAuthBindNotify");
		functionData.put("invokeSdkReloadSessionId");
		functionData.put("invokeSdkDelUserByUserName");
		functionData.put("invokeSdkPageLoadNotify");
		functionData.put("invokeSdkLogOut");
		functionData.put("invokeSdkSwitchAccount");
		
		functionData.put("invokeSdkLoginFinished");
		functionData.put("invokeSdkLoginSuccess");
		functionData.put("invokeSdkGetFastLoginDeviceId");
		functionData.put("invokeSdkGetLoginedUsers");
		functionData.put("invokeSdkDelUser");

		functionData.put("invokeSdkUserModifyNickNameNotify");
		functionData.put("invokeSdkUserModifyPasswordNotify");
		functionData.put("invokeSdkUserBindNotify");
		functionData.put("invokeSdkUserUpgradeNotify");
		functionData.put("invokeSdkUserLogin");
		functionData.put("invokeSdkUserUnBindNotify");
		functionData.put("invokeSdkRegisterNotify");

		functionData.put("invokeSdkGetOrderInfo");
		functionData.put("invokeSdkOpenNativePay");
		functionData.put("invokeSdkPayResult");
		functionData.put("invokeSdkGetPromptInfo");
		functionData.put("invokeSdkActivateNotify");

		functionData.put("invokeSdkDownloadGame");
		functionData.put("invokeSdkUnreadMessageStatus");
		PageInitData.put("functionData", functionData);
		
	} catch (JSONException e) {
		e.printStackTrace();
		Logs.i("info",
			"Brasaria_Authority_Webview callJS == "
					+ e.toString());
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		Logs.i("info",
				"Brasaria_Authority_Webview callJS == "
						+ e.toString());
	}
	Logs.i("info",
			" Init = "
					+ PageInitData.toString());
	// Skipped once the WebView has been nulled; the page's reply to pageInit is only logged.
	if(mWebView!=null){
			mWebView.callHandler(
					"pageInit", PageInitData.toString(),
					new CallBackFunction() {
						@Override
						public void onCallBack(String data) {
							Logs.i("info","pageInit CallBackFunction  == "+data);
							
						}
					});
			
			// Any earlier timeout is removed before a new one is posted, so at most one is
			// pending. If nothing cancels it within 20000 ms, it sends message 1 to mHandler.
			mHandler.removeCallbacks(runnable);
			runnable=new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					Logs.i("info","pageInit 清楚缓存 ");
				}
			};
			mHandler.postDelayed(runnable, 20000);
	}
}
	/**
	 * Built when the dialog object is constructed, on that thread's looper. Message 1 is the
	 * pageInit timeout.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Logs.i("info","pageInit mHandler mHandler 清楚缓存 ");
				// Logs event 11003 "sdk-crash-page" with waitTime "20" and errorType "0"; the URL
				// is "" when the WebView is already gone.
				HashMap<String, Object> logValue = new HashMap<String, Object>();
				logValue.put("pageUrl", mWebView!=null?mWebView.getUrl():"");
				logValue.put("waitTime", "20");
				logValue.put("errorType", "0");
				logValue.put("errorInfo", "");
		        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("11003", "sdk-crash-page", logValue);
				
				//20秒后依然未收到回调，按超时处理
		         if(mWebView!=null){
			         // Clears caches, re-runs init_webview, then shows a tip whose confirm reloads
			         // the current URL with the SDK headers; cancel leaves the page as it is.
			         clearWebViewCache();
			         init_webview();
			         Brasaria_Tip mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString("brasaria_dialog_confirm"),"",Brasaria_GetResId.GetString("brasaria_basewebview_loadurl_error_msg"),
			                 new Brasaria_Tip.OnTipClickListener() {
			                     @Override
			                     public void onClickConfirm() {
			        					if (mWebView!=null) {
			        						mWebView.loadUrl(mWebView.getUrl(), Brasaria_Statics.getHeader());
			        					}
			                     };
			                     @Override
			                     public void onClickCancel() {
			                     }
			                 });
			         mBrasaria_Tip.show();
		         }
			}
		};

	};

	/**
	 * Asks the page to handle back through its "pageBack" handler. A reply of exactly "false"
	 * closes the dialog; any other reply keeps it open. True is returned at once, before the reply
	 * arrives.
	 */
	protected boolean pageBack() {
		mWebView.callHandler("pageBack", "",
				new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
						Logs.i("info",
									"pageInit CallBackFunction  == "
											+ data);
						if (data.equals("false")) {
							closeDialog();
						}
					}
				});
		return true;
	}

	// 网页调用获取当前登陆用户信息
protected void invokeSdkGetCurrentUser() {
	// Replies with the current user converted by Brasaria_Account_Webview.JSpraseToBaseInfo, as a
	// JSON string.
	mWebView.registerHandler("invokeSdkGetCurrentUser",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					String userinfo = Brasaria_Account_Webview
							.JSpraseToBaseInfo(
									Brasaria_Entry_Model.getInstance().userInfo)
									.toString();
					Logs.i("info",
							"invokeSdkGetCurrentUser  userinfo = "
									+ userinfo);
					callback.onCallBack(userinfo);
				}

			});
}

/**
 * Hides the soft keyboard only when the input method is active for this window; it replies "true"
 * either way.
 */
protected void invokeSdkCloseKeyboard() {
	mWebView.registerHandler("invokeSdkCloseKeyboard",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					InputMethodManager imm = (InputMethodManager) mWebView
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// 强制隐藏键盘
						imm.hideSoftInputFromWindow(mWebView
								.getApplicationWindowToken(), 0);
					}
					callback.onCallBack("true");
				}

			});
}

/**
 * Forces the keyboard open only when the input method reports inactive; it replies "true" either
 * way.
 */
protected void invokeSdkOPenKeyboard() {
	mWebView.registerHandler("invokeSdkOPenKeyboard",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					InputMethodManager imm = (InputMethodManager) mWebView
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (!imm.isActive()) {
						imm.showSoftInput(mWebView,
								InputMethodManager.SHOW_FORCED);
					}
					callback.onCallBack("true");
				}

			});
}

/**
 * Updates identity status, ID number and real name only when userId matches the logged-in user.
 * The getString calls run in order, so a missing later key throws after the earlier setters have
 * already run. The page gets "true" in every case.
 */
protected void invokeSdkIdentityAuthBindNotify() {
	mWebView.registerHandler("invokeSdkIdentityAuthBindNotify",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					JSONObject userinfo = null;
					try {
						userinfo = new JSONObject(data);
						if (userinfo.getString("userId").equals(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
							Brasaria_Entry_Model.getInstance().userInfo.setUserIdentity(userinfo.getString("identityAuthStatus"));
							Brasaria_Entry_Model.getInstance().userInfo.setUserIdentity_IdNum(userinfo.getString("identityAuthIdNum"));
							Brasaria_Entry_Model.getInstance().userInfo.setUserIdentity_RealName(userinfo.getString("identityAuthRealName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.onCallBack("true");
				}

			});
}

protected void invokeSdkReloadSessionId() {
	// This log runs at registration, not when the page calls the handler.
	Logs.i("info",
			" Brasaria_Webview_Base  >>  invokeSdkReloadSessionId  ");
	mWebView.registerHandler("invokeSdkReloadSessionId",
			new BridgeHandler() {

				@Override
				public void handler(String data, final CallBackFunction callback) {
					// Re-runs the network init. On success it replies {"sessionId":...} from the
					// refreshed init data; on failure no reply is sent.
					Brasaria_Init_Net mBrasaria_Init_Net = new Brasaria_Init_Net(new Brasaria_Init_Net.Init_Net_callback() {
						public void InitSuccess(int flag) {
							Logs.i("info",
									" Brasaria_Webview_Base  >>  mBrasaria_Init_NetmBrasaria_Init_Net  ");
							JSONObject datainfo =new JSONObject();
							try {
								datainfo.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
								callback.onCallBack(datainfo.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						public void InitFail(int flag) {
						}
					});
					mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);

				}

			});
}

/**
 * Logs the call and replies "true"; this handler does not touch any user record.
 */
protected void invokeSdkDelUserByUserName() {
	mWebView.registerHandler("invokeSdkDelUserByUserName",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					Logs.i("info",
							"invokeSdkDelUserByUserName ");
					callback.onCallBack("true");
				}

			});
}

/**
 * Expects status, errorType and errorInfo. All three are read before the timeout is cancelled, so
 * a missing key leaves the 20-second timeout pending. Example:
 * {"status":"false","errorType":"1","errorInfo":"x"} cancels it and logs event 11003 with an empty
 * waitTime.
 */
protected void invokeSdkPageLoadNotify() {
	mWebView.registerHandler("invokeSdkPageLoadNotify",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					Logs.i("info",
							"pageInit invokeSdkPageLoadNotify ");
					try {
						JSONObject callbackDic = new JSONObject(data);
						String status =callbackDic.getString("status");
						String errorType =callbackDic.getString("errorType");
						String errorInfo =callbackDic.getString("errorInfo");
						
						if (mHandler!=null) {
							mHandler.removeCallbacks(runnable);
						}
						if (status.equals("false")) {
							HashMap<String, Object> logValue = new HashMap<String, Object>();
							logValue.put("pageUrl", mWebView!=null?mWebView.getUrl():"");
							logValue.put("waitTime", "");
							logValue.put("errorType", errorType);
							logValue.put("errorInfo", errorInfo);
					        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("11003", "sdk-crash-page", logValue);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.onCallBack("true");
				}

			});
}

/**
 * Logs the user out through the account entry, then replies "true".
 */
protected void invokeSdkLogOut() {
	mWebView.registerHandler("invokeSdkLogOut",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					Brasaria_Entry_Account.Brasaria_Logout();
					callback.onCallBack("true");
				}

			});
}

/**
 * Starts an account switch through the account entry, then replies "true".
 */
protected void invokeSdkSwitchAccount() {
	mWebView.registerHandler("invokeSdkSwitchAccount",
			new BridgeHandler() {

				@Override
				public void handler(String data, CallBackFunction callback) {
					Brasaria_Entry_Account.Brasaria_SwitchAccount();
					callback.onCallBack("true");
				}

			});
}
	/**
	 * Writes the page's text straight to logcat at info level under the tag "OurWebview",
	 * bypassing the Logs wrapper and its switch.
	 */
	protected void invokeSdkPrintConsole() {
		mWebView.registerHandler("invokeSdkPrintConsole", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction callback) {
				Log.i("OurWebview", data);
				callback.onCallBack("true");
			}

		});
	}

	/**
	 * Runs for the close button and for back on pages without the "sdk2.0" marker; override it to
	 * change both.
	 */
	protected void closeBtnOnClick() {
		closeDialog();
	}

	/**
	 * Needs a live mWebView. It clears in-memory cache, history, form data, find matches and SSL
	 * choices, then deletes the files and cookies on disk.
	 */
	private void clearWebViewCache() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearDisappearingChildren();
		mWebView.clearFocus();
		mWebView.clearMatches();
		mWebView.clearSslPreferences();
		clearWebviewCacheFile();
	}
	/**
	 * 清理缓存数据
	 */
	private void clearWebviewCacheFile() {
		// Deletes the whole app cache directory, including the webviewCache subfolder, so the
		// later delete of webviewCache usually finds nothing and only logs.
		deleteFile(mContext.getCacheDir());

		// API 21 and later remove cookies asynchronously with no completion callback. Older
		// versions wrap the removal in CookieSyncManager start and stop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().removeSessionCookies(null);
		} else {
			CookieSyncManager cookieSyncManager  = CookieSyncManager.createInstance(mContext);
			cookieSyncManager.startSync();
			CookieManager.getInstance().removeAllCookie();
			cookieSyncManager.stopSync();
		}

		try {
			// deleteDatabase returns false for a missing database rather than throwing, so absent
			// files are harmless here.
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File webviewCacheDir = new File(mContext.getCacheDir()
				.getAbsolutePath() + "/webviewCache");
		deleteFile(webviewCacheDir);

		// getDir creates the "webview" directory if it is missing, then the recursive delete
		// removes it and its contents.
		File App_WebviewCacheDir=mContext.getApplicationContext().getDir("webview", Context.MODE_PRIVATE);
		deleteFile(App_WebviewCacheDir);
	}
	/**
	 * 删除文件和文件夹
	 */
	private void deleteFile(File file) {
		// Deletes depth first: files directly, directories after their children. Example:
		// cache/a/b.txt deletes b.txt, then a, then cache. A missing path is only logged.
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					Logs.i("info","BridgeWebViewClient webviewCacheDir deleteFiledeleteFile i  == " + i + " path = "
							+ files[i].getAbsolutePath());

					this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			// Runs after the loop because File.delete cannot remove a directory that still has
			// entries.
			file.delete();// 删除文件夹
		} else {
			Logs.i("info","BridgeWebViewClient webviewCacheDir deleteFile exists ");
		}
	}
}
