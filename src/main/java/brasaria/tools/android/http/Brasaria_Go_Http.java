/*
 * Offers three entry points over the socket clients: a decoded text response, raw bytes, and a
 * download into a file. Each entry resets mErrorCode and builds a new client, the SSL one when the
 * URL starts with HTTPS in any case. It then sets the method, Content-Type, caller headers, three
 * network-state headers and the timeout, runs the call, and maps exceptions to error codes.
 * Failure returns null, or just returns for downloads, with the reason left in mErrorCode, where 0
 * means success. Requests on one instance share client and mErrorCode, so they should not overlap.
 */
package brasaria.tools.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import brasaria.tools.android.logs.Logs;

@SuppressLint("DefaultLocale")
public class Brasaria_Go_Http {
	public static final String TAG = "brasaria_http";
	/**
	 * Codes kept in mErrorCode: 1 empty URL, 2 UTF-8 unavailable, 3 host not resolved, 4 other I/O
	 * failure, 5 timeout, 1000 anything else.
	 */
	private static final int mErrorUrl = 1;
	private static final int mErrorUnsupportedEncoding = 2;
	private static final int mErrorUnknownHost = 3;
	private static final int mErrorIO = 4;
	private static final int mErrorTimeOut = 5;
	private static final int mErrorOther = 1000;
	
	// 错误码
	private int mErrorCode = 0; //错误码
	private Context mContext;
	/**
	 * Milliseconds; 0 leaves the client's own default in place.
	 */
	private int TimeOut = 0;

	// 客户端类
	private Brasaria_Client client;
	
	/**
	 * Filled in by getNetType as a side effect and sent as request headers.
	 */
	private String _strTypeName = "";			// 网络类型
	private String _strSubTypeName = "";		// 网络制式
	
	/**
	 * http请求实例
	 * @param con	: android 应用程序的上下文
	 */
	public Brasaria_Go_Http(Context con){
		this.mContext = con;
	}
	
	/**
	 * 外部设置超时
	 * @param timeout : 超时时间,请加入1000 * n
	 */
	public void SetTimeOut(int timeout){
		this.TimeOut = timeout;
	}
	
	
	/**
	 * 传输(post)数据,并接收返回数据,支持https, http
	 * @param url			: 请求地址
	 * @param data			: 发送数据
	 * @param des			: 未使用
	 * @param postparam		: post方式时,header的content-type值如果为true时,则用"application/x-www-form-urlencoded"，反之用"text/plain"
	 * @param mapheader		: 其它header数据
	 * @param actionid		: 交互id,已定义
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String Get_HttpString(String url, String data,
			boolean des, boolean postparam, HashMap<String, String> mapheader,int actionid) {	
		byte[] b = null;
		String res = null;
		// Reset on each request so a code from an earlier failure does not carry into this result.
		mErrorCode = 0;
		if (url == null || url.equals("")) {
			// 设置错误码
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode + ", url == " + url);
			return null;
		}
		// 显示post数据
		if (data != null) {
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		
//		客户端类
		if(url.toUpperCase().startsWith("HTTPS")) {
			client = new Brasaria_SSLClientProxy_ex(mContext);
		} else {
			client = new Brasaria_ClientProxy();
		}
		client.update(url);

		// get 或post
		if (data == null) {
			// Only null selects GET; an empty string still goes out as a POST with Content-Length
			// 0.
			client.SetGet();
		} else {
			try {
				// 设置为Post
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				res = null;
				ex.printStackTrace();
				// 设置错误码
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
				return res;
			}
			// 是否使用URL编码
			if (postparam) {
				client.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			} else {
				client.setHeader("Content-Type",
						"text/plain");
			}
		}
		// 添加header信息
		if (mapheader != null && mapheader.size() > 0) {
			// Caller headers are added after Content-Type, so a caller-supplied Content-Type
			// replaces it. The network headers come later and override same-named caller keys, and
			// getNetType runs first to refresh the two name fields the next headers read.
			Set<String> s = mapheader.keySet();
			Iterator<String> it = s.iterator();

			while (it.hasNext()) {
				String key = it.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		//设置网络类型
		client.setHeader("workNetType", getNetType(mContext));
		// 设置网络名称
		client.setHeader("netWorkTypeName", this._strTypeName);
		// 设置网络制式
		client.setHeader("networkSubType", this._strSubTypeName);
		// 未设置时使用客户端默认超时
		if (TimeOut != 0) {
			Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
			client.SetTimeOut(TimeOut);
		}

		// UnknownHostException and SocketTimeoutException are subclasses of IOException, so they
		// must be caught before it to keep their own codes. Each path closes the client, because
		// call() closes its socket itself only when it completes.
		try {
			// 执行
			b = client.call();
		} catch (UnknownHostException e) {
			// 设置错误码
			mErrorCode = mErrorUnknownHost;
			e.printStackTrace();
			Logs.e("msg", "e == " + e);
			client.close();
		} catch (SocketTimeoutException e) {
			// 设置错误码
			mErrorCode = mErrorTimeOut;
			e.printStackTrace();
			Logs.e("msg", "e == " + e);
			client.close();
		} catch (IOException e) {
			// 设置错误码
			mErrorCode = mErrorIO;
			e.printStackTrace();
			Logs.e("msg", "e == " + e);
			client.close();
		} catch (Exception e) {
			// 设置错误码
			mErrorCode = mErrorOther;
			e.printStackTrace();
			Logs.e("msg", "e == " + e);
			client.close();
		}

		if (mErrorCode != 0) {
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode + ", url == " + url);
			return null;
		}

		// An empty body gives null with mErrorCode still 0, so callers must read the code to tell
		// an empty reply from a failure.
		if (b != null) {
			try {
				// Decoded as UTF-8 and trimmed, so leading and trailing whitespace and newlines in
				// the body are dropped.
				res = new String(b, "UTF-8").trim();
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				// 设置错误码
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode + ", url == " + url);
				return null;
			}
			
		} else {
			res = null;
		}
		if (res != null) {
			Logs.i(TAG, "**************************Go_HttpConnect结果******************");
			Logs.i(TAG, res);
			Logs.i(TAG, "**************************************************************");
		}
		// 错误码为0 标识为正确
		return res;
	}
	
	/**
	 * Same flow as Get_HttpString, but the body is returned undecoded: null when empty or on
	 * failure.
	 */
	public byte[] Get_HttpBytes(String url, String data,
			boolean des, boolean postparam, HashMap<String, String> mapheader, int actionid) {	
		byte[] b = null;
		mErrorCode = 0;
		if (url == null || url.equals("")) {
			// 设置错误码
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
			return b;
		}
		// 显示post数据
		if (data != null) {
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		
//		客户端类
		if(url.toUpperCase().startsWith("HTTPS")) {
			client = new Brasaria_SSLClientProxy_ex(mContext);
		} else {
			client = new Brasaria_ClientProxy();
		}
		client.update(url);

		// get 或post
		if (data == null) {
			client.SetGet();
		} else {
			try {
				// 设置为Post
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				b = null;
				ex.printStackTrace();
				// 设置错误码
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
				return b;
			}
			// 是否使用URL编码
			if (postparam) {
				client.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			} else {
				client.setHeader("Content-Type",
						"text/plain");
			}
		}
		// 添加header信息
		if (mapheader != null && mapheader.size() > 0) {
			Set<String> s = mapheader.keySet();
			Iterator<String> it = s.iterator();

			while (it.hasNext()) {
				String key = it.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		//设置网络类型
		client.setHeader("workNetType", getNetType(mContext));
		// 设置网络名称
		client.setHeader("netWorkTypeName", this._strTypeName);
		// 设置网络制式
		client.setHeader("networkSubType", this._strSubTypeName);
		// 未设置时使用客户端默认超时
		if (TimeOut != 0) {
			Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
			client.SetTimeOut(TimeOut);
		}

		try {
			// 执行
			b = client.call();
		} catch (UnknownHostException e) {
			// 设置错误码
			mErrorCode = mErrorUnknownHost;
			e.printStackTrace();
			client.close();
		} catch (SocketTimeoutException e) {
			// 设置错误码
			mErrorCode = mErrorTimeOut;
			e.printStackTrace();
			client.close();
		} catch (IOException e) {
			// 设置错误码
			mErrorCode = mErrorIO;
			e.printStackTrace();
			client.close();
		} catch (Exception e) {
			// 设置错误码
			mErrorCode = mErrorOther;
			e.printStackTrace();
			client.close();
		}

		if (mErrorCode != 0) {
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
			return null;
		}

		// 错误码为0 标识为正确
		return b;
	}
	
	/*
	 * http文件下载功能
	 */
	public void downLoadFiles(String url, String data,
			boolean postparam, HashMap<String, String> mapheader, File file, Handler mhandler,int actionid){
		// Streams the response into file through call(File, Handler), and mhandler receives
		// messages whose arg1 is the bytes written so far. Non-form POST bodies go out as
		// application/octet-stream here, not text/plain. The outcome is reported only through
		// mErrorCode.
		mErrorCode = 0;
		if (url == null || url.equals("")) {
			//设置错误码
			mErrorCode = mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
			return;
		}
		//显示post数据
		if(data != null){
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		
		
	//客户端类
		if(url.toUpperCase().startsWith("HTTPS")) {
			client = new Brasaria_SSLClientProxy_ex(mContext);
		} else {
			client = new Brasaria_ClientProxy();
		}
		client.update(url);
		
		//get 或post
		if(data == null){
			client.SetGet();
		}else{
			try {
				//设置为Post
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				//设置错误码
				mErrorCode = mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
				return;
			}
			//是否使用URL编码
			if(postparam){
				client.setHeader("Content-Type","application/x-www-form-urlencoded");
			}else{
				client.setHeader("Content-Type","application/octet-stream");
			}
		}
		//添加header信息
		if(mapheader != null && mapheader.size() > 0){
			Set<String> s = mapheader.keySet();
			Iterator<String> it = s.iterator();
			
			while(it.hasNext()){
				String key = it.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		//设置网络类型
		client.setHeader("workNetType", getNetType(mContext));
		// 设置网络名称
		client.setHeader("netWorkTypeName", this._strTypeName);
		// 设置网络制式
		client.setHeader("networkSubType", this._strSubTypeName);
		//未设置时使用客户端默认超时
		if(TimeOut != 0){
			Logs.i(TAG, "go_http, TimeOut == " + TimeOut);
			client.SetTimeOut(TimeOut);
		}
		
		try {
			//执行
			client.call(file, mhandler);
		} catch (UnknownHostException e) {
			//设置错误码
			mErrorCode = mErrorUnknownHost;
			e.printStackTrace();
			client.close();
		} catch (SocketTimeoutException e) {
			//设置错误码
			mErrorCode = mErrorTimeOut;
			e.printStackTrace();
			client.close();
		} catch (IOException e) {
			//设置错误码
			mErrorCode = mErrorIO;
			e.printStackTrace();
			client.close();
		} catch(Exception e) {
			// 设置错误码
			mErrorCode = mErrorOther;
			e.printStackTrace();
			client.close();
		}
		
		if (mErrorCode != 0) {
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == " + mErrorCode);
			return;
		}
	}
	
	/**
	 * Returns 1 for Wi-Fi, 2 for mobile, and 0 for no context, no active connection or any other
	 * type. It also stores the type name, and the subtype name for non-Wi-Fi types, in the fields
	 * sent as headers.
	 */
	private String getNetType(Context mContext) {
		if (mContext == null)
			return "0";
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// Returns before touching the name fields, so they keep their values from the last
		// connected request, or stay empty.
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			return "0"; // 网络断开
		}
		_strTypeName = activeNetInfo.getTypeName();
		Logs.i("msg","_strTypeName == " + _strTypeName);
		String netType = "0";
		//wifi网络不获取SubTypeName数据
		if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
			netType = "1";
			_strSubTypeName = "";
		}else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){//移动网络获取制式信息
			netType = "2";
			_strSubTypeName = activeNetInfo.getSubtypeName();
		}else{
			_strSubTypeName = activeNetInfo.getSubtypeName();
		}
		Logs.i("msg","_strSubTypeName == " + _strSubTypeName);
		return netType;
	}
}
