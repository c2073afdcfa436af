/*
 * Sends form-encoded POST requests and URL-query GET requests to the configured auth server and
 * turns each outcome into a JSONObject. The requests go through a shared HttpRequester, whose
 * useHttps flag comes from the configured server URL when it is built or when detectProtocol is
 * called again. sendPost uses that flag to pick the HTTPS or HTTP path. On a 200 response, the
 * caller gets the parsed body. On any other outcome, it gets a one-key object holding either the
 * HTTP status or a negative code that names the kind of exception.
 */
package com.tencent.authsdk.network;

import android.util.Log;

import com.tencent.authsdk.state.AuthStore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {

	/**
	 * Created lazily by getInstance, so detectProtocol first runs when getInstance is first
	 * called, and the AuthStore config must be set before then.
	 */
	private static HttpRequester instance = null;
	
	/**
	 * Read only by sendPost; sendGet always opens an HttpsURLConnection, whatever this flag holds.
	 */
	private boolean useHttps = true;
	
	public HttpRequester() {
		detectProtocol();
	}
	
	/**
	 * Synchronized so that threads calling it at the same time cannot each create an instance;
	 * later changes to serverUrl are not seen until detectProtocol is called again.
	 */
	public synchronized static HttpRequester getInstance() {
		if (null == instance) {
			instance = new HttpRequester();
		}
		return instance;
	}
	
	/**
	 * get请求
	 * 
	 * @param params
	 * @param serverUrl
	 */
	public JSONObject sendGet(String params, String serverUrl) {
		HttpsURLConnection urlConnection = null;
		String strUrl = serverUrl + "?" + params;
		BufferedReader reader = null;
		int reType = 0;
		JSONObject body = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			reType = urlConnection.getResponseCode();
			// A status other than 200 skips the catch blocks, so reType keeps the status and the
			// fallback returns {"retcode":404} for a 404.
			if (reType == 200) {
				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer retSb = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					retSb.append(line);
				}
				Log.e("Test", "sendGetRequest response:" + retSb.toString());
				body = new JSONObject(retSb.toString());
				return body;
			}
		} catch (ConnectTimeoutException e1) {

			e1.printStackTrace();
			reType = -822;
		} catch (ConnectException e2) {

			e2.printStackTrace();
			reType = -824;

		} catch (SocketTimeoutException e3) {

			e3.printStackTrace();
			reType = -823;

		} catch (SocketException e4) {

			e4.printStackTrace();
			reType = -825;

		} catch (IOException e5) {

			e5.printStackTrace();
			reType = -826;

		} catch (JSONException e6) {

			e6.printStackTrace();
			reType = -850;
		} catch (Exception e7) {

			e7.printStackTrace();
			reType = -827;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Reached on every path except a successful 200 parse; this method uses the key "retcode",
		// while the POST methods use "errorcode".
		try {
			body = new JSONObject();
			body.put("retcode", reType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return body;
	}

	/**
	 * post请求
	 * 
	 * @param params
	 * @param stype
	 * @param userAgent
	 */
	public JSONObject sendPost(String params, String stype, String userAgent) {
		JSONObject body = null;
		if(useHttps)
			body = postOverHttps(params, stype, userAgent);
		else
			body = postOverHttp(params, stype, userAgent);
		return body;
	}
	
	/**
	 * https post
	 * 
	 * @param params
	 * @param stype
	 * @param userAgent
	 * @return
	 */
	private JSONObject postOverHttps(String params, String stype, String userAgent) {
		
		HttpsURLConnection urlConnection = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		
		int reType = 0;
		JSONObject body = null;
		try {
			URL url = new URL(AuthStore.getConfig().serverUrl + stype + ".php");
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("accept", "*/*");
			urlConnection.setRequestProperty("user-agent", userAgent);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			// Only the appauth endpoint carries the configured signature header.
			if (stype.equals("appauth")) {
				urlConnection.setRequestProperty("signature",
						AuthStore.getConfig().signature);
			}
			// The connect timeout is 5 s and the read timeout is 60 s; an expired timeout surfaces
			// as SocketTimeoutException and maps to -823.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(60000);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);

			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// The length is counted in UTF-8 bytes, not chars, so "a=é" is sent as 4 bytes even
			// though it has 3 characters.
			byte[] bytes = params.getBytes("utf-8");
			urlConnection.setRequestProperty("Content-Length",
					String.valueOf(bytes.length));
			// All request properties must be set before connect(), since headers cannot be changed
			// once the connection is open.
			urlConnection.connect();

			dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write(bytes);
			dos.flush();
			dos.close();
			// Closing the output stream before asking for the status sends the full body first;
			// getResponseCode then waits for the server's reply.
			reType = urlConnection.getResponseCode();
			if (reType == 200) {
				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer retSb = new StringBuffer("");
				String line = null;
				while ((line = reader.readLine()) != null) {

					retSb.append(new String(line.getBytes(), "utf-8"));
				}
				// Closed here on success; the finally block closes the reader and disconnects
				// again, which covers the exception paths.
				reader.close();
				urlConnection.disconnect();
				Log.e("Test", "response:" + retSb.toString());
				body = new JSONObject(retSb.toString());
				return body;
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
			reType = -820;
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			reType = -821;
		} catch (ConnectTimeoutException e2) {

			e2.printStackTrace();
			reType = -822;
		} catch (ConnectException e3) {
			e3.printStackTrace();
			reType = -824;

		} catch (SocketTimeoutException e4) {

			e4.printStackTrace();
			reType = -823;

		} catch (SocketException e5) {

			e5.printStackTrace();
			reType = -825;

		} catch (SSLException e6) {
			e6.printStackTrace();
			reType = -824;
		} catch (IOException e7) {

			e7.printStackTrace();
			reType = -826;

		} catch (JSONException e8) {

			e8.printStackTrace();
			reType = -850;
		} catch (Exception e9) {

			e9.printStackTrace();
			reType = -827;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// The fallback object holds either the HTTP status (for example 500) or one of the
		// negative exception codes.
		try {
			body = new JSONObject();
			body.put("errorcode", reType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return body;
	}
	
	
	/**
	 * http post
	 * 
	 * @param params
	 * @param stype
	 * @param userAgent
	 * @return
	 */
	private JSONObject postOverHttp(String params, String stype, String userAgent) {
		
		HttpURLConnection urlConnection = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		int reType = 0;
		JSONObject body = null;
		// Same flow as postOverHttps, but it sets no Content-Length header, so the connection
		// decides how the body is framed.
		try {
			URL url = new URL(AuthStore.getConfig().serverUrl + stype + ".php");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("accept", "*/*");
			urlConnection.setRequestProperty("user-agent", userAgent);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			if (stype.equals("appauth")) {
				urlConnection.setRequestProperty("signature",
						AuthStore.getConfig().signature);
			}
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(60000);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.connect();

			dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write(params.getBytes("utf-8"));
			dos.flush();
			dos.close();
			reType = urlConnection.getResponseCode();
			if (reType == 200) {
				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer retSb = new StringBuffer("");
				String line = null;
				while ((line = reader.readLine()) != null) {

					retSb.append(new String(line.getBytes(), "utf-8"));
				}
				reader.close();
				urlConnection.disconnect();
				body = new JSONObject(retSb.toString());
				return body;
			}
		} catch (MalformedURLException e) {
			reType = -820;
		} catch (ClientProtocolException e1) {
			reType = -821;
		} catch (ConnectTimeoutException e2) {
			reType = -822;
		} catch (ConnectException e3) {
			reType = -824;

		} catch (SocketTimeoutException e4) {
			reType = -823;

		} catch (SocketException e5) {
			reType = -825;

		} catch (IOException e6) {
			reType = -826;

		} catch (JSONException e7) {
			reType = -850;
		} catch (Exception e8) {
			reType = -827;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		try {
			body = new JSONObject();
			body.put("errorcode", reType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
	
	public void detectProtocol() {
		if(AuthStore.getConfig().serverUrl.contains("https:"))
			useHttps = true;
		else
			useHttps = false;
	}
}
