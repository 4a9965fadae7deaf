/*
 * Carries messages both ways between Java code and the page in a WebView. Java sends through
 * doSend, which builds a message, stores any callback under a generated id, and either holds the
 * message in startupMessages or dispatches it as a javascript: URL. The page signals through
 * iframe navigations that BridgeWebViewClient routes to flushMessageQueue and handlerReturnData.
 * handleMessage then either completes a stored Java callback or passes the request to a named or
 * default handler along with a reply function. onPageFinished injects the script and ends the
 * startup buffering, so no message goes out directly before it runs.
 */
package brasaria.android.utils.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * WebView 与 JS 之间的消息桥.
 *
 * 消息是 JSON 对象, 键: handlerName, data, callbackId, responseId, responseData.
 * 带 responseId 的是对一条先前请求(其 callbackId)的回复, 其余是请求(无 handlerName 时交给默认 handler).
 *
 * URL 格式:
 * <ul>
 * <li>JS→Java, 页面有消息排队: 页面导航到 {@code brasariabridge://queue/},
 * Java 随即 loadUrl {@code javascript:WebViewJavascriptBridge._fetchQueue();}</li>
 * <li>JS→Java, 页面交出队列: {@code brasariabridge://return/_fetchQueue/<URL 编码的消息 JSON 数组>}</li>
 * <li>Java→JS: {@code javascript:WebViewJavascriptBridge._handleMessageFromNative('<消息 JSON>');}
 * (JSON 中的 \ 和 ' 加了反斜杠, % 写成 %25)</li>
 * </ul>
 * 页面加载完成前发出的消息先存起来, 在 onPageFinished 注入桥脚本后发出.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	static final String SCHEME = "brasariabridge://";
	static final String RETURN_FETCH_QUEUE = SCHEME + "return/_fetchQueue/";
	static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
	/**
	 * %s is filled with the message JSON inside a single-quoted JS string, which is why
	 * dispatchMessage escapes backslashes and single quotes first.
	 */
	static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

	/** 注入页面的桥脚本 */
	static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var queue=[],handlers={},callbacks={},uid=0,defaultHandler=null;"
			+ "function frame(){var f=document.createElement('iframe');f.style.display='none';document.documentElement.appendChild(f);return f;}"
			+ "var queueFrame=frame(),returnFrame=frame();"
			+ "function post(m){queue.push(m);queueFrame.src='" + SCHEME + "queue/';}"
			+ "function callHandler(name,data,cb){var m={data:data};if(name){m.handlerName=name;}"
			+ "if(cb){var id='js_cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
			+ "function fetchQueue(){var s=JSON.stringify(queue);queue=[];returnFrame.src='" + RETURN_FETCH_QUEUE + "'+encodeURIComponent(s);}"
			+ "function handleMessageFromNative(json){var m=JSON.parse(json);"
			+ "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
			+ "var reply=function(d){if(m.callbackId){post({responseId:m.callbackId,responseData:d});}};"
			+ "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;if(h){h(m.data,reply);}}"
			+ "window.WebViewJavascriptBridge={init:function(h){defaultHandler=h;},"
			+ "registerHandler:function(n,h){handlers[n]=h;},callHandler:callHandler,"
			+ "send:function(d,cb){callHandler(null,d,cb);},"
			+ "_fetchQueue:fetchQueue,_handleMessageFromNative:handleMessageFromNative};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
			+ "})();";

	/**
	 * Keyed by the handlerName the page puts in its messages; registering the same name again
	 * replaces the earlier handler.
	 */
	private Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler defaultHandler;
	/**
	 * Each callback is removed when its reply arrives and stays in the map if no reply ever comes.
	 */
	private Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	/**
	 * Non-null until the first onPageFinished; while it is non-null, every outgoing message is
	 * buffered here. Setting it to null is a one-way switch to direct dispatch.
	 */
	private List<JSONObject> startupMessages = new ArrayList<JSONObject>();
	/**
	 * Together with the current time, this counter makes callback ids unique within this view; the
	 * third callback, for example, gets java_cb_3_ followed by the millisecond time.
	 */
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		// A null handler is ignored, so this call cannot remove a registration.
		if (handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction callBack) {
		doSend(null, data, callBack);
	}

	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		doSend(handlerName, data, callBack);
	}

	private void doSend(String handlerName, String data, CallBackFunction callBack) {
		JSONObject message = new JSONObject();
		try {
			if (handlerName != null) {
				message.put("handlerName", handlerName);
			}
			message.put("data", data);
			if (callBack != null) {
				String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
				responseCallbacks.put(callbackId, callBack);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A message sent without a callback carries no callbackId, so the page's reply function
		// posts nothing back for it.
		queueMessage(message);
	}

	private void queueMessage(JSONObject message) {
		if (startupMessages != null) {
			startupMessages.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	private void dispatchMessage(JSONObject message) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again; the JSON {"data":"it's"} becomes {"data":"it\'s"}.
		String json = message.toString().replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
		final String js = String.format(JS_HANDLE_MESSAGE, json);
		Logs.i("info", "BridgeWebView dispatchMessage " + js);
		// loadUrl always runs on the main thread. A call from any other thread is posted to the
		// main looper, so it can run after main-thread sends made later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			loadUrl(js);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loadUrl(js);
				}
			});
		}
	}

	/** 页面加载完成: 注入桥脚本, 发出加载前存下的消息 */
	void onPageFinished() {
		// The script returns at once when window.WebViewJavascriptBridge already exists, so
		// injecting it again after a page finish does not reset the page's queue or handlers in
		// the same document.
		loadUrl("javascript:" + BRIDGE_JS);
		// startupMessages is set to null before the buffered messages are dispatched, so sends
		// made from now on skip the buffer; later page loads do not start buffering again.
		if (startupMessages != null) {
			List<JSONObject> messages = startupMessages;
			startupMessages = null;
			for (JSONObject message : messages) {
				dispatchMessage(message);
			}
		}
	}

	/** 页面通知有消息排队: 向页面取队列 */
	void flushMessageQueue() {
		loadUrl(JS_FETCH_QUEUE);
	}

	/** 页面交出的队列: brasariabridge://return/_fetchQueue/&lt;URL 编码的 JSON 数组&gt; */
	void handlerReturnData(String url) {
		try {
			String json = URLDecoder.decode(url.substring(RETURN_FETCH_QUEUE.length()), "UTF-8");
			Logs.i("info", "BridgeWebView handlerReturnData " + json);
			// An empty string would make JSONArray throw, so the method returns early instead.
			if (json.length() == 0) {
				return;
			}
			JSONArray messages = new JSONArray(json);
			for (int i = 0; i < messages.length(); i++) {
				handleMessage(messages.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e("info", "BridgeWebView handlerReturnData e = " + e);
		}
	}

	private void handleMessage(JSONObject message) {
		// optString gives "" for a missing key, so an empty responseId marks a request rather than
		// a reply.
		String responseId = message.optString("responseId");
		if (responseId.length() > 0) {
			// remove makes each reply fire its callback at most once; a reply with an unknown or
			// already used id is dropped.
			CallBackFunction function = responseCallbacks.remove(responseId);
			if (function != null) {
				function.onCallBack(message.optString("responseData"));
			}
			return;
		}
		final String callbackId = message.optString("callbackId");
		// The handler always receives this reply function, but it queues a response only when the
		// page's request carried a callbackId.
		CallBackFunction responseFunction = new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				if (callbackId.length() == 0) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					response.put("responseData", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Replies go through queueMessage, so they follow the same buffer-or-dispatch rule
				// as ordinary sends.
				queueMessage(response);
			}
		};
		// A missing handlerName looks up the "" key. An unregistered name falls back to
		// defaultHandler, and when there is neither, the request is dropped without notice.
		BridgeHandler handler = messageHandlers.get(message.optString("handlerName"));
		if (handler == null) {
			handler = defaultHandler;
		}
		if (handler != null) {
			handler.handler(message.optString("data"), responseFunction);
		}
	}
}
