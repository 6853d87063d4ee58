/*
 * Wraps one HttpURLConnection per instance. openConnection creates it, going through a fixed HTTP
 * proxy when getNettype reports a "cmwap" mobile network. getInputStream or getInStream then opens
 * the body for a 200 response only, and close releases the stream and the connection. Both live in
 * fields, so calls must follow that order, and a new openConnection replaces the stored
 * connection.
 */
package brimelin.ml.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;

public class NetWorkUtils {

	private final String TAG = "NetWorkUtils";

	private Context context;

	private HttpURLConnection con = null;

	private int nettype = 0;

	private InputStream inputStream = null;

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	/**
	 * 读取输入流，获取网页内容。
	 */
	public HashMap<String, Object> getInputStream() {
		// "length" comes from getContentLength, which is -1 when the server sends none. For a
		// non-200 response or an IOException, length stays 0 and "stream" holds whatever the field
		// held before, which is null on a fresh instance.
		HashMap<String, Object> mMap = new HashMap<String, Object>();

		int length = 0;
		try {
			if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				length = con.getContentLength();
				inputStream = con.getInputStream();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		mMap.put("length", length);
		mMap.put("stream", inputStream);

		return mMap;
	}

	public InputStream getInStream() {
		try {
			if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = con.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return 1 cmwap 上网 0 非cmwap上网
	 */
	public static int getNettype(Context context) {
		// Returns 1 only when the active network is mobile and the mobile network's extra info is
		// exactly "cmwap". Wifi, no network, or any other value gives 0.
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobNetInfo != null && activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String netName = mobNetInfo.getExtraInfo();
			if ("cmwap".equals(netName)) {
				return 1;
			} else {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 建立连接
	 * 
	 * @param urlStr
	 *            网址
	 */
	public HttpURLConnection openConnection(String urlStr) {

		// On a malformed URL or connection error, the exception is printed and the previous con is
		// returned, which is null on a fresh instance.
		try {
			URL url = new URL(urlStr);

			nettype = getNettype(context);
			if (nettype == 0) {
				con = (HttpURLConnection) url.openConnection();
			} else if (nettype == 1) {
				SocketAddress addr = new InetSocketAddress("10.0.0.172", 80);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
				con = (HttpURLConnection) url.openConnection(proxy);
			}

			Log.i(TAG, "网络类型:" + nettype);
			// Asks the server to close the socket after this response instead of keeping it alive.
			con.setRequestProperty("Connection", "close");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return con;
	}

	/**
	 * Accepts either field being null, so it can run in a finally block after a failed open.
	 */
	public void close() {
		try {
			if (inputStream != null)
				inputStream.close();
			if (con != null)
				con.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
