/*
 * Sends one HTTP/1.0 request over a raw socket, either to the URL's own host or to a proxy given
 * by setProxy. update() parses the URL and creates the header table, so it must run before
 * setHeader or any call. Each call opens a new socket, writes the request head and body, and reads
 * the response head byte by byte. It then either follows a 301/302 Location by re-running init and
 * recursing, or reads the body to end of stream into memory or a file.
 */
package brasaria.tools.android.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import brasaria.tools.android.logs.Logs;

@SuppressLint("DefaultLocale")
public class Brasaria_ClientProxy extends Brasaria_Client {
	public static final String TAG = "brasaria_http";

	// 读取数据超时
	private int TimeOut = 30000;

	private Socket socket;

	/**
	 * Request headers by name; setting a key again replaces its value, and each init rewrites
	 * Host, redirects included.
	 */
	private Hashtable<String, String> ht;

	private String Type = "GET";

	// 请求路径(不含域名)
	private String URL;

	/**
	 * Connect target: the URL's host and port (default 80), unless isProxy is set, in which case
	 * init leaves the values setProxy gave.
	 */
	private String proxy;
	private int port;
	private String Host;

	private boolean isProxy;

	private byte[] postData = null;

	/**
	 * Headers of the last response with upper-cased names, so lookups use keys such as LOCATION.
	 */
	private Hashtable<String, String> htRep;

	// 最大重定向次数
	private static final int MAX_REDIRECTS = 20;

	private int redirects = 0;

	/**
	 * Resets the count so each new request gets the full redirect allowance; redirects inside
	 * call() go straight to init and keep counting.
	 */
	public void update(String url) {
		redirects = 0;
		init(url);
	}

	/**
	 * The 21st redirect in a row raises the count to 21 and throws before another socket is
	 * opened.
	 */
	private void checkRedirects() throws IOException {
		redirects++;
		if (redirects > MAX_REDIRECTS) {
			throw new IOException("Too many redirects: " + redirects);
		}
	}

	private void init(String url) {
		Logs.i(TAG, "Brasaria_ClientProxy, url == " + url);

		String s_temp = url.replaceAll("&amp;", "&");
		if (s_temp.toUpperCase().startsWith("HTTP://")) {
			s_temp = s_temp.substring(7);
		}
		// 重定向的相对路径沿用当前域名
		if (s_temp.startsWith("/")) {
			s_temp = Host + s_temp;
		}
		int index = s_temp.indexOf("/");
		// With no slash, the whole remainder becomes the host and the path is empty.
		if (index <= 0) {
			index = s_temp.length();
		}
		Host = s_temp.substring(0, index);

		if (!isProxy) {
			proxy = Host;
			port = 80;
			int dex = Host.indexOf(":");
			if (dex > -1) {
				proxy = Host.substring(0, dex);
				port = Integer.parseInt(Host.substring(dex + 1));
			}
		}
		URL = s_temp.substring(index);

		if (ht == null) {
			ht = new Hashtable<String, String>();
		}
		ht.put("Host", Host);
	}

	public void setPostValue(byte[] post) {
		postData = post;
		this.Type = "POST";
	}

	public void SetGet() {
		postData = null;
		this.Type = "GET";
	}

	public void SetTimeOut(int timeout) {
		this.TimeOut = timeout;
	}

	public void setProxy(String proxy, int port) {
		this.port = port;
		this.proxy = proxy;
		this.isProxy = true;
	}

	public void setHeader(String key, String value) {
		ht.put(key, value);
	}

	/**
	 * Builds the request line with the path only, then the stored headers in Hashtable order
	 * rather than insertion order, Content-Length (0 for GET) and the blank line. In proxy mode
	 * the real host also goes out as X-Online-Host.
	 */
	private String getHeader() {
		if (isProxy) {
			setHeader("X-Online-Host", Host);
		}
		StringBuffer sbs = new StringBuffer(Type).append(" ").append(URL)
				.append(" HTTP/1.").append("0").append("\r\n");

		Enumeration<String> es = ht.keys();
		while (es.hasMoreElements()) {
			String s = es.nextElement();
			String v = ht.get(s);
			sbs.append(s).append(": ").append(v).append("\r\n");
		}
		if (postData != null) {
			sbs.append("Content-Length").append(": ").append(postData.length)
					.append("\r\n");
		} else {
			sbs.append("Content-Length").append(": ").append("0").append("\r\n");
		}
		sbs.append("\r\n");

		String str = sbs.toString();

		Logs.i(TAG, "//////////////////set header start///////////////////");
		Logs.i(TAG, str);
		Logs.i(TAG, "//////////////////set header end///////////////////");

		return str;
	}

	/**
	 * Element 0 is the status line and is only logged. Later lines split at the first ': ', so
	 * lines without it are dropped, and a repeated name keeps its last value.
	 */
	private void setRepHeader(Vector<String> v) {
		htRep = new Hashtable<String, String>();

		Logs.i(TAG,
				"////////////////////setRepHeader is start///////////////");

		Logs.i(TAG, v.elementAt(0));
		for (int i = 1; i < v.size(); i++) {
			String line = v.elementAt(i);
			Logs.i(TAG, line);
			int index = line.indexOf(": ");
			if (index > -1) {
				String key = line.substring(0, index).toUpperCase(Locale.ROOT);
				String value = line.substring(index + 2);
				htRep.put(key, value);
			}
		}

		Logs.i(TAG,
				"///////////////////setRepHeader is end//////////////////");
	}

	public void close() {
		if (socket == null) {
		} else if (socket.isClosed()) {
		} else {
			try {
				socket.close();
			} catch (IOException e) {
				Logs.i(TAG, "Close Socket is error, ex == " + e);
			}
		}
	}

	public byte[] call() throws UnknownHostException, IOException,
			SocketTimeoutException, Exception {
		byte[] b = null;
		Vector<String> v = new Vector<String>();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Logs.i(TAG, "create new socket");
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(this.TimeOut);
		InetSocketAddress addr = new InetSocketAddress(proxy, port);
		socket.connect(addr, this.TimeOut);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		byte[] cmd = getHeader().getBytes();

		os.write(cmd, 0, cmd.length);

		// 设置Post值
		if (postData != null) {
			os.write(postData, 0, postData.length);
		}

		os.flush();

		StringBuffer sbs = new StringBuffer();
		boolean flag = true;

		// Reads one byte at a time so no body bytes are consumed: CR is skipped, LF ends a line,
		// and an empty line ends the head.
		while (flag) {
			int iss = is.read();
			if (iss <= -1) {
				break;
			}
			if (iss == '\r') {
				continue;
			}
			if (iss == '\n') {
				if (sbs.toString().equals("")) {
					flag = false;
					setRepHeader(v);
				} else {
					flag = true;
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
				}
				continue;
			}

			sbs.append((char) iss);
		}

		// The Location target replaces Host and path, and the same method, body and headers are
		// sent again. The recursive result becomes this call's result because bos stays empty.
		if (getCode(v) == 301 || getCode(v) == 302) {
			Logs.i(TAG, "302 moved");
			checkRedirects();
			init(htRep.get("LOCATION"));
			b = call();
		} else {
			// With no length handling, the body is read until read returns -1; an empty body
			// leaves b null.
			byte[] tmp = new byte[128];
			int l;
			while ((l = is.read(tmp)) > -1) {
				bos.write(tmp, 0, l);
			}
		}

		os.close();
		is.close();

		close();

		if (bos.size() > 0) {
			b = bos.toByteArray();
		}

		Logs.i(TAG, "http call() bytes len == " + (b == null ? 0 : b.length));

		bos.close();

		return b;
	}

	public void call(File file, Handler handler) throws UnknownHostException,
			IOException, SocketTimeoutException, Exception {
		Vector<String> v = new Vector<String>();

		Logs.i(TAG, "create new socket");
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(this.TimeOut);
		InetSocketAddress addr = new InetSocketAddress(proxy, port);
		socket.connect(addr, this.TimeOut);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		byte[] cmd = getHeader().getBytes();

		os.write(cmd, 0, cmd.length);

		// 设置Post值
		if (postData != null) {
			os.write(postData, 0, postData.length);
		}

		os.flush();

		StringBuffer sbs = new StringBuffer();
		boolean flag = true;
		while (flag) {
			int iss = is.read();
			if (iss <= -1) {
				break;
			}
			if (iss == '\r') {
				continue;
			}
			if (iss == '\n') {
				if (sbs.toString().equals("")) {
					flag = false;
					setRepHeader(v);
				} else {
					flag = true;
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
				}
				continue;
			}

			sbs.append((char) iss);
		}

		FileOutputStream out;
		if (getCode(v) == 301 || getCode(v) == 302) {
			Logs.i(TAG, "302 moved");
			checkRedirects();
			init(htRep.get("LOCATION"));
			this.call(file, handler);
		} else {
			// 服务器支持断点续传且按Range请求只返回后续部分(206)时追加写入
			if (htRep.containsKey("ACCEPT-RANGES")) {
				String sb = htRep.get("ACCEPT-RANGES");
				if (sb != null) {
					// Appends only when Accept-Ranges is exactly bytes and the status is 206; any
					// other response truncates the file first.
					if (sb.equals("bytes") && getCode(v) == 206) {
						out = new FileOutputStream(file, true);
					} else {
						out = new FileOutputStream(file);
					}
				} else {
					out = new FileOutputStream(file);
				}
			} else {
				out = new FileOutputStream(file);
			}

			byte[] tmp = new byte[128];
			int l;
			int count = 0;
			// Every 20 reads, at most 2560 bytes, a Message carries the file's current length in
			// arg1; one more follows end of stream with the final size.
			while ((l = is.read(tmp)) > -1) {
				out.write(tmp, 0, l);
				count++;
				if (count == 20) {
					Message msg = new Message();
					msg.arg1 = (int) file.length();
					handler.sendMessage(msg);
					count = 0;
				}
			}
			Message msg = new Message();
			msg.arg1 = (int) file.length();
			handler.sendMessage(msg);
			out.close();
		}

		os.close();
		is.close();

		close();
	}

	/**
	 * Takes the second space-separated token of the status line, so HTTP/1.1 206 Partial Content
	 * gives 206; with no lines read it reports 404.
	 */
	private int getCode(Vector<String> v) {
		if (v == null) {
			return 404;
		}
		if (v.size() < 1) {
			return 404;
		}
		String s = v.elementAt(0);
		String[] sp = s.split(" ");
		return Integer.parseInt(sp[1]);
	}
}
