package brasaria.android.utils.jsbridge;

/**
 * 
 * Android 调用 WebView 代码运行结果的返回接口
 *
 */
public interface CallBackFunction {

	/**
	 * Receives the result string produced by the other side.
	 */
	void onCallBack(String data);
}
