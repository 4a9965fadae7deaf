/*
 * Runs one round trip through the JavaScript bridge with no real page: the test plays the page by
 * feeding the client the URLs a page script would load, and reads the view's last loaded URL to
 * see what the bridge sent. The order matters: the page finishes, a queue signal makes the bridge
 * load its fetch script, the queue comes back URL-encoded, and the handler's answer returns as a
 * _handleMessageFromNative call.
 */
package brasaria.android.utils.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

	@Test
	public void aMessageReachesItsHandlerAndTheAnswerReachesTheCallback() throws Exception {
		BridgeWebView view = new BridgeWebView(RuntimeEnvironment.getApplication());
		BridgeWebViewClient client = new BridgeWebViewClient(view);
		view.setWebViewClient(client);
		view.registerHandler("echo", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				function.onCallBack("got " + data);
			}
		});
		client.onPageFinished(view, "http://page/");
		// the page signals its queue, the bridge fetches it, the page hands it over
		client.shouldOverrideUrlLoading(view, BridgeWebView.SCHEME + "queue/");
		assertEquals(BridgeWebView.JS_FETCH_QUEUE, shadowOf(view).getLastLoadedUrl());
		String queue = "[{\"handlerName\":\"echo\",\"data\":\"it's 100%\",\"callbackId\":\"js_cb_1\"}]";
		client.shouldOverrideUrlLoading(view, BridgeWebView.RETURN_FETCH_QUEUE + URLEncoder.encode(queue, StandardCharsets.UTF_8));

		String js = shadowOf(view).getLastLoadedUrl();
		String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
		// The JSON sits between the call prefix and the closing "');"; the replaces undo the
		// escaping of percent signs, single quotes and backslashes, which the data "it's 100%"
		// exercises.
		String json = js.substring(prefix.length(), js.length() - "');".length())
				.replace("%25", "%").replace("\\'", "'").replace("\\\\", "\\");
		JSONObject answer = new JSONObject(json);
		assertEquals("js_cb_1", answer.getString("responseId"));
		assertEquals("got it's 100%", answer.getString("responseData"));
	}
}
