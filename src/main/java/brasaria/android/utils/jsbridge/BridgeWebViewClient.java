/*
 * Routes the bridge's own URLs to the BridgeWebView it was built with instead of loading them, and
 * tells that view whenever a page finishes.
 */
package brasaria.android.utils.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 拦截桥的 URL (格式见 {@link BridgeWebView}), 页面加载完成时注入桥脚本.
 */
public class BridgeWebViewClient extends WebViewClient {
	private BridgeWebView webView;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(BridgeWebView.RETURN_FETCH_QUEUE)) {
			webView.handlerReturnData(url);
			return true;
		} else if (url.startsWith(BridgeWebView.SCHEME)) {
			webView.flushMessageQueue();
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.onPageFinished();
	}
}
