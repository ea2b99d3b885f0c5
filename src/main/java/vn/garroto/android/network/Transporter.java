/*
 * Wraps HttpURLConnection for GET and POST requests against one base URL held in the instance. get
 * puts params in the query string, and post sends them as a form-urlencoded body. Both then read
 * the status and body in the same way. A caller builds one Transporter per base URL, as GarroToAPI
 * does, or switches it with setBaseUrl between calls.
 */
package vn.garroto.android.network;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import vn.garroto.android.base.GarroToException;

/**
 * Sends one HTTP request per call to baseUrl + "/" + subUrl and returns a 2xx response body
 * decoded as UTF-8. Any other status raises GarroToException "Server error"; I/O problems raise
 * "Network error".
 */
public class Transporter {
	/**
	 * Both limits are 90000 ms, so a stalled connect or a stalled read can each block the calling
	 * thread for up to 90 seconds.
	 */
	public static final int CONNECTION_TIMEOUT_MS = 90000;
	public static final int READ_TIMEOUT_MS = 90000;
	public static final String TAG = "Transporter";
	
	/**
	 * The field is read on every call and never copied, so setBaseUrl affects the next request.
	 * Access to it is not synchronized.
	 */
	String baseUrl;
	
	public Transporter(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public void setBaseUrl(String url) {
		this.baseUrl = url;
	}
	
	/**
	 * GET variant. A null params is treated as an empty map.
	 */
	public String get(String subUrl, HashMap<String, String> params) throws GarroToException {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		try {
			Uri uri = Uri.parse(baseUrl + "/" + subUrl + "?");
			for (String k : params.keySet()) {
				uri = uri.buildUpon().appendQueryParameter(k, params.get(k)).build();
			}
			Log.d(TAG, "uri: " + uri.toString());
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MS); // milliseconds
			conn.setReadTimeout(READ_TIMEOUT_MS); // milliseconds
			conn.setRequestProperty("User-Agent", "Android");
			conn.setRequestMethod("GET");
			// The first getResponseCode sends the request and reads the status; the second call
			// returns the same stored value.
			Log.d(TAG, "error code " + conn.getResponseCode());
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "utf-8"));
				StringBuilder responseStrBuilder = new StringBuilder();
				String inputStr;
				// readLine strips line breaks, so a body of "a\nb" comes back as "ab".
				while ((inputStr = streamReader.readLine()) != null) {
					responseStrBuilder.append(inputStr);
				}
				Log.w(TAG, "---" + responseStrBuilder.toString());
				streamReader.close();
				conn.disconnect();
				return responseStrBuilder.toString();
			} else {
				conn.disconnect();
				throw new GarroToException("Server error");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new GarroToException("Network error");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new GarroToException("Network error");
		} catch (IOException e) {
			e.printStackTrace();
			throw new GarroToException("Network error");
		}
	}
	
	/**
	 * POST variant. The sub path is appended without a query string.
	 */
	public String post(String subUrl, HashMap<String, String> params) throws GarroToException {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		try {
			Uri uri = Uri.parse(baseUrl + "/" + subUrl);
			Log.d(TAG, "uri: " + uri.toString());
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MS); // milliseconds
			conn.setReadTimeout(READ_TIMEOUT_MS); // milliseconds
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Android");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// This must be set before getOutputStream is called, because that stream carries the
			// body.
			conn.setDoOutput(true);
			StringBuilder postData = new StringBuilder();
			// Builds the form body. For example, {a: "x y", b: "1&2"} becomes "a=x+y&b=1%262",
			// with pairs in HashMap iteration order, so field order is not fixed.
			for (String k : params.keySet()) {
				if (postData.length() != 0) {
					postData.append('&');
				}
				postData.append(URLEncoder.encode(k, "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(params.get(k), "UTF-8"));
			}
			byte[] postDataBytes = postData.toString().getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(postDataBytes);
			out.close();
			// The body is written and its stream closed before the status is read, and reading the
			// status completes the exchange.
			Log.d(TAG, "error code " + conn.getResponseCode());
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "utf-8"));
				StringBuilder responseStrBuilder = new StringBuilder();
				String inputStr;
				while ((inputStr = streamReader.readLine()) != null) {
					responseStrBuilder.append(inputStr);
				}
				Log.w(TAG, "---" + responseStrBuilder.toString());
				streamReader.close();
				conn.disconnect();
				return responseStrBuilder.toString();
			} else {
				conn.disconnect();
				throw new GarroToException("Server error");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new GarroToException("Network error");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new GarroToException("Network error");
		} catch (IOException e) {
			e.printStackTrace();
			throw new GarroToException("Network error");
		}
	}
}
