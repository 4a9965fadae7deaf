package brasaria.tools.android.http;

import android.os.Handler;

import java.io.File;

/**
 * Contract for one request: update() sets the target, the setters shape the request and call()
 * runs it. close() frees the socket when call() does not end normally.
 */
public abstract class Brasaria_Client {
	public static final String TAG = "brasaria_http";

	/**
	 * 将http转发至更新地址
	 * 
	 * @param url 更新地址
	 */
	public abstract void update(String url);

	/**
	 * 设置post方式,及post值
	 * 
	 */
	public abstract void setPostValue(byte[] post);

	/**
	 * 调用该方法,可设置为Get方式
	 * 
	 */
	public abstract void SetGet();

	/**
	 * 设置超时时间
	 * 
	 */
	public abstract void SetTimeOut(int timeout);

	/**
	 * 设置http的代理服务器
	 * 
	 * @param proxy 代理服务器名
	 * @param port
	 */
	public abstract void setProxy(String proxy, int port);

	/**
	 * 设置http头机选项值
	 * 
	 * @param key
	 * @param value
	 */
	public abstract void setHeader(String key, String value);

	/**
	 * 执行http请求,并获取服务器反回字节信息
	 * 
	 */
	public abstract byte[] call() throws Exception;

	/**
	 * 执行http请求,并可通过handled监听下载字节数,下载过程,将数据保存至file
	 * 
	 * @param file 保存的文件
	 * @param handled 监听器
	 */
	public abstract void call(File file, Handler handled) throws Exception;

	/**
	 * 断流,如执行call()方法没有正常结束,这里请执行该方法,防止socket无缘故占用
	 * 
	 */
	public abstract void close();

}
