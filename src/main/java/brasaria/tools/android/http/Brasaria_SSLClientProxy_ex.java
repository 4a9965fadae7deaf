/*
 * Sends one HTTP/1.0 request over a TLS socket, optionally through a proxy host and port, and
 * returns the response body as bytes. update parses a URL into the Host header, the request path
 * and the connection target. setPostValue, SetGet, SetTimeOut and setHeader configure the next
 * request; the header table is created in init, so setHeader needs an earlier update. call
 * connects, checks the hostname, writes the request, collects the response headers, and on 301 or
 * 302 reparses Location and calls itself. Server certificates go through the platform's default
 * trust manager.
 */
package brasaria.tools.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import brasaria.tools.android.logs.Logs;

public class Brasaria_SSLClientProxy_ex extends Brasaria_Client {

	public final static String TAG = "brasaria_https";
	/**
	 * Read timeout in milliseconds for the socket, 30 seconds unless SetTimeOut changes it.
	 */
	private int TimeOut = 30000;
	/**
	 * Request headers; Host is set on every init and X-Online-Host is added while proxying.
	 */
	private Hashtable<String, String> ht;
	/**
	 * Response headers keyed by upper-case name, rebuilt each time a full header block is read.
	 */
	private Hashtable<String, String> htRep;
	private String Type = "GET";
	private byte[] postData = null;
	private String URL;
	private String Host;
	private String proxy;
	private int port;
	private SSLSocket socket;
	/**
	 * Once setProxy sets this, init stops overwriting proxy and port, so redirects still connect
	 * through the proxy.
	 */
	private boolean isProxy;

	public Brasaria_SSLClientProxy_ex(Context con) {
	}
	

	@Override
	public void update(String url) {
		init(url);
	}

	@SuppressLint("DefaultLocale")
	private void init(String url) {
		Logs.i(TAG, "Brasaria_ClientProxy, url == "+url);
		// Turns each "&amp;" entity into "&" before the URL is split.
		url = url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTPS://")) {
			url = url.substring(8);
		}
		// A redirect to a path on the same server ("/b") keeps the current Host.
		if (url.startsWith("/")) {
			url = Host + url;
		}
		// With no slash the whole string is the host and the path is empty, e.g.
		// "example.com:8443/a?b" gives Host "example.com:8443", path "/a?b", proxy "example.com",
		// port 8443.
		int index = url.indexOf("/");
		if (index <= 0) {
			index = url.length();
		}

		this.Host = url.substring(0, index);
		if (!isProxy) {
			proxy = Host;
			port = 443;
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				// A non-numeric port after the colon makes parseInt throw NumberFormatException.
				port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}
		this.URL = url.substring(index);
		if (ht == null) {
			ht = new Hashtable<String, String>();
		}
		ht.put("Host", Host);
	}

	@Override
	public void setPostValue(byte[] value) {
		postData = value;
		// Content-Length in getHeader is taken from this array's length.
		Type = "POST";
	}

	@Override
	public void SetGet() {
		postData = null;
		Type = "GET";
	}

	@Override
	public void SetTimeOut(int timeout) {
		TimeOut = timeout;
	}

	@Override
	public void setProxy(String ip, int port) {
		// Either order with update works: init leaves these values alone once isProxy is set.
		this.port = port;
		this.proxy = ip;
		isProxy = true;
	}

	@Override
	public void setHeader(String key, String value) {
		ht.put(key, value);
	}

	private String getHeader() {
		if (isProxy) {
			// Carries the real host while the socket goes to the proxy; the entry stays in ht for
			// later calls.
			setHeader("X-Online-Host", Host);
		}
		StringBuffer sb = new StringBuffer(Type);
		// HTTP/1.0 lets the server close the connection after the response, which is what ends the
		// body loop in call.
		sb.append(" ").append(URL).append(" HTTP/1.0").append("\r\n");

		// Hashtable enumeration does not follow insertion order, so header order can vary.
		for (Enumeration<String> e = ht.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			String str = ht.get(key);
			sb.append(key).append(": ").append(str).append("\r\n");

		}
		// Content-Length is always written, as 0 when there is no body.
		if(postData != null){
			sb.append("Content-Length").append(": ").append(postData.length).append("\r\n");
		}else{
			sb.append("Content-Length").append(": ").append(0).append("\r\n");
		}
		sb.append("\r\n");
		String sbs = sb.toString();
		Logs.i(TAG,
				"//////////////////set header start///////////////////");
		Logs.i(
				TAG,sbs);
		Logs.i(TAG,
				"//////////////////set header end///////////////////");
		return sbs;
	}

	@Override
	public void close() {
		// Skips a null or already closed socket, so call can invoke this after closing its
		// streams.
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				Logs.i(TAG,
						"Close Socket is error, ex == " + e);
			}
		}
	}

	@SuppressLint("TrulyRandom")
	@Override
	public byte[] call() throws UnknownHostException, IOException,
			SocketTimeoutException, Exception {
		Vector<String> v = new Vector<String>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Logs.i(TAG,"create new socket");
		SSLContext sc = SSLContext.getInstance("SSL");
		// No key managers are given, so no client certificate is offered.
		sc.init(null, new TrustManager[]{ new TrustAnyTrustManager() }, new SecureRandom());
		
		SSLSocketFactory ssf = sc.getSocketFactory();
		socket = (SSLSocket)ssf.createSocket(proxy,port);
		socket.setTcpNoDelay(true);
		// A read that stalls longer than TimeOut throws SocketTimeoutException.
		socket.setSoTimeout(TimeOut);
		socket.startHandshake();
		// The name checked is proxy, which is the proxy's host when proxying, not Host.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(proxy, socket.getSession())) {
			close();
			throw new SSLPeerUnverifiedException("Hostname " + proxy + " not verified");
		}
		
		InputStream is  = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		// getBytes uses the platform default charset.
		byte[] cmd = getHeader().getBytes();
		os.write(cmd,0,cmd.length);
		if(postData != null){
			os.write(postData,0,postData.length);
		}
		os.flush();
		
		// read the response header lines up to the first empty line
		StringBuffer sbs = new StringBuffer();
		boolean isHeader = true;
		byte[] b = null;
		while(isHeader){
			int iss = is.read();
			if(iss >-1){
				// CR bytes are dropped and LF ends a line, so CRLF and bare LF both work; other
				// bytes become chars 0 to 255.
				if(iss==13){
					continue;
				}else if(iss==10){
					// If the stream ends before a blank line, the loop breaks and htRep keeps its
					// earlier value.
					if(sbs.toString().equals("")){
						isHeader = false;
						setRepHeader(v);
						continue;
					}
					isHeader = true;
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
				}else{
					sbs.append((char)iss);
				}
			}else{
				break;
			}
		}
		// A status line "HTTP/1.1 302 Found" splits to "302"; with no status line getCode gives
		// 404 and the body path runs.
		if(getCode(v)==301||getCode(v)==302){
			Logs.i(TAG,"302 moved");
			// The recursive call opens its own socket and returns the final body; bos stays empty
			// here, so b keeps that result.
			init(htRep.get("LOCATION"));
			b = call();
		}else{
			// Reads the body in 128-byte chunks until the server closes the stream.
			int l = 128;
			byte[] tmp= new byte[l];
			while(true){
				l=is.read(tmp);
				if(l>-1){
					bos.write(tmp,0,l);
				}else{
					break;
				}
			}
		}
		os.close();
		is.close();
		close();
		// An empty body leaves b null instead of an empty array.
		if(bos.size()>0){
			b = bos.toByteArray();
		}
		Logs.i(TAG,"http call() bytes len == "+(b == null ? 0 : b.length));
		bos.close();
		return b;
	}
	
	private int getCode(Vector<String> v){
		int code = 404;
		if(v!=null&&v.size()>=1){
			String value = v.elementAt(0);
			String[] st = value.split(" ");
			code = Integer.parseInt(st[1]);
		}
		return code;
	}
	
	@SuppressLint("DefaultLocale")
	private void setRepHeader(Vector<String> v){
		// Lines without ": " are ignored and a repeated name keeps its last value.
		htRep = new Hashtable<String, String>();
		Logs.i(TAG,
				"////////////////////setRepHeader is start///////////////");
		Logs.i(TAG,v.elementAt(0));
		for(int i=1;i<v.size();i++){
			String line = v.elementAt(i);
			Logs.i(
					TAG,line);
			int index = line.indexOf(": ");
			String key,value;
			if(index>-1){
				key = line.substring(0,index).toUpperCase(Locale.ROOT);
				value = line.substring(index+2);
				htRep.put(key,value);
			}
		}
		Logs.i(TAG,
				"///////////////////setRepHeader is end//////////////////");
	}
	
	private void print(X509Certificate cer){
		int version = cer.getVersion();
        String sinname = cer.getSigAlgName();
        String type = cer.getType();
        String algorname = cer.getPublicKey().getAlgorithm();
        BigInteger serialnum = cer.getSerialNumber();
        Principal p =  cer.getIssuerDN();
        String principalname = p.getName();
        Logs.i(TAG,"version=" + version + ", sinname=" + sinname +", type=" 
        + type + ", algorname=" + algorname +", serialnum=" + serialnum +", principalname=" + principalname);
	}

	@Override
	public void call(File filepath, Handler handler) throws Exception {
		
	}
	
	// Logs client certificates; server certificates are checked by the platform's default trust manager
	class TrustAnyTrustManager implements X509TrustManager {  
	      
	    /**
	     * Logs each certificate in the chain and throws nothing.
	     */
	    @Override
	    public void checkClientTrusted(X509Certificate[] chain, String authType)  
	            throws CertificateException {  
	        Logs.i(TAG," checkClientTrusted");
	        if(chain!=null){
	        	for(int k=0;k<chain.length;k++){
	    			X509Certificate cer = chain[k];
	    			print(cer);
	    		}
	        }
	    }  
	      
	    @Override
	    public void checkServerTrusted(X509Certificate[] chain, String authType)  
	            throws CertificateException {  
	        // Throws CertificateException when the platform trust store rejects the chain.
	        defaultTrustManager().checkServerTrusted(chain, authType);
	    }  
	  
	    @Override
	    public X509Certificate[] getAcceptedIssuers() {  
	    	Logs.i(TAG,"get acceptedissuer");
	        return null;  
	    }  

	    /**
	     * Builds a new factory on every check; init with a null KeyStore loads the platform
	     * default trust store, and the first X509TrustManager found is used.
	     */
	    private X509TrustManager defaultTrustManager() throws CertificateException {
	        try {
	            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	            factory.init((KeyStore) null);
	            for (TrustManager manager : factory.getTrustManagers()) {
	                if (manager instanceof X509TrustManager) {
	                    return (X509TrustManager) manager;
	                }
	            }
	        } catch (GeneralSecurityException e) {
	            throw new CertificateException(e);
	        }
	        throw new CertificateException("No default X509TrustManager");
	    }
	  
	}  
		

}
