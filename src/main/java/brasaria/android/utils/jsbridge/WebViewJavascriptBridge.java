/*
 * Sends a string across the bridge, with or without a reply callback.
 */
package brasaria.android.utils.jsbridge;

public interface WebViewJavascriptBridge {

	void send(String data);

	void send(String data, CallBackFunction callBack);
}
