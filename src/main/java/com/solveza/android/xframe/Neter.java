/*
 * Sends HTTP GET and POST requests on a background thread and delivers the result to a
 * CallBack.Net on the thread that started the request. All entry points end in send, which also
 * keeps a session cookie in XSystem.data: it stores the Set-Cookie values of each successful
 * response and sends them back on later requests.
 */
package com.solveza.android.xframe;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据交换
 *
 */
public class Neter {

	/**
	 * GET请求数据
	 * 
	 * @param _url
	 *            请求URL
	 * @param _header
	 *            请求头
	 * @param _callback
	 *            回调函数
	 */
	public static void get(final String _url, final HashMap<String, String> _header, final CallBack.Net _callback) {
		send(_url, _header, null, _callback, "GET");
	}

	/**
	 * Builds a form body: String values become key=v, String[] values become key[]=v for each
	 * item, HashMap[] values become key[i][subkey]=v, and any other type is logged and left out.
	 * For example ids {"1","2"} gives ids[]=1&ids[]=2. Keys are not URL-encoded, and pair order
	 * follows HashMap iteration. A null map gives an empty body, which send does not write.
	 */
	public static void post(final String _url, final HashMap<String, String> _header, HashMap<String, Object> postData, final CallBack.Net _callback) {
		String _post = "";
		if (postData != null) {
			StringBuilder query = new StringBuilder();
			for (String key : postData.keySet()) {
				Object obj = postData.get(key);
				if (obj instanceof String[]) {
					for (String value: (String [])obj) {
						// The separator goes in only once the query holds a pair, so the body
						// never starts with '&'.
						if (query.length() > 0) query.append("&");
						query.append(key + "[]");
						query.append("=");
						query.append(URLEncoder.encode(value));
					}
				} else if (obj instanceof String) {
					if (query.length() > 0) query.append("&");
					query.append(key);
					query.append("=");
					query.append(URLEncoder.encode(String.valueOf(obj)));
				} else if (obj instanceof HashMap[]) {
					HashMap<String, String>[] hashMap = (HashMap<String, String>[])obj;
					for (int i = 0; i < hashMap.length; i ++) {
						HashMap<String, String> hashMapItem = hashMap[i];
						for (String _key : hashMapItem.keySet()) {
							if (query.length() > 0) query.append("&");
							query.append(key + "[" + i + "][" + _key + "]");
							query.append("=");
							query.append(URLEncoder.encode(hashMapItem.get(_key)));
						}
					}
				} else {
					XSystem.print(key + "");
				}
			}
			_post = query.toString();
		}
		send(_url, _header, _post, _callback, "POST");
	}

	/**
	 * POST请求数据
	 * 
	 * @param _url
	 *            请求URL
	 * @param _header
	 *            请求头
	 * @param _post
	 *            POST数据
	 * @param _callback
	 *            回调函数
	 */
	public static void post(final String _url, final HashMap<String, String> _header, final String _post, final CallBack.Net _callback) {
		send(_url, _header, _post, _callback, "POST");
	}

	/**
	 * 发送请求
	 * 
	 * @param _url
	 *            请求URL
	 * @param _header
	 *            请求头
	 * @param _post
	 *            POST数据
	 * @param _callback
	 *            回调函数
	 * @param _type
	 *            请求类型POST,GET
	 */
	private static void send(final String _url, final HashMap<String, String> _header, final String _post, final CallBack.Net _callback, final String _type) {
		// The one-element array lets the worker thread pass its result to the runnable that the
		// handler later runs.
		final Object[] resp = new Object[1];
		// The Handler binds to the calling thread's Looper, so the callbacks run there; calling
		// send from a thread without a Looper throws.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Only a String counts as success; an exception, or null from a non-200 status or
				// a failed read, goes to onError.
				if (resp[0] instanceof String) {
					_callback.onSuccess(resp[0]);
				} else {
					_callback.onError(resp[0]);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(_url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod(_type);
					conn.setConnectTimeout(5000);
					// The cookie saved from the last successful response goes out before the
					// caller's headers, so a caller-supplied Cookie header replaces it.
					if (XSystem.data.get("API_COOKIE") != null) {
						conn.setRequestProperty("Cookie", String.valueOf(XSystem.data.get("API_COOKIE")));
					}
					if (_header != null && _header.size() > 0) {
						for (String key : _header.keySet()) {
							conn.setRequestProperty(key, _header.get(key));
						}
					}
					// The body is written only when non-empty, so GET requests and empty POST
					// bodies never open the output stream.
					if (_post != null && !_post.equals("")) {
						conn.setDoOutput(true);
						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						dos.write(_post.getBytes("UTF-8"));
						dos.flush();
						dos.close();
					}
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						Map<String, List<String>> cookies = conn.getHeaderFields();
						if (cookies.get("Set-Cookie") != null) {
							// Every Set-Cookie value is joined with ';' and the trailing one is
							// removed: values a=1 and b=2 are stored as a=1;b=2, replacing the
							// stored cookie. Full header values, attributes included, are kept.
							StringBuilder cookieStr = new StringBuilder();
							for (String _value : cookies.get("Set-Cookie")) {
								cookieStr.append(_value);
								cookieStr.append(";");
							}
							cookieStr.deleteCharAt(cookieStr.length() - 1);
							XSystem.data.put("API_COOKIE", cookieStr.toString());
						}
						InputStream is = conn.getInputStream();
						resp[0] = streamToString(is);
					} else {
						// A non-200 status only logs the code and leaves resp[0] null, so the
						// caller gets onError(null).
						XSystem.print(code);
					}
					handler.post(runnable);
				} catch (Exception e) {
					resp[0] = e;
					handler.post(runnable);
				}
			}
		}).start();

	}

	// 流转字符串
	private static String streamToString(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			// The bytes are decoded with the platform default charset; any failure returns null,
			// which send reports as an error.
			return new String(baos.toByteArray());
		} catch (Exception e) {
			XSystem.print("", e);
			return null;
		}
	}
}
