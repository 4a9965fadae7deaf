package brasaria.android.utils.jsbridge;

/**
 * 
 * WebView 调用 Android 代码运行结果的返回接口
 *
 */
public interface BridgeHandler {
	
	/**
	 * Receives data from the page and returns a result through function.
	 */
	void handler(String data, CallBackFunction function);

}
