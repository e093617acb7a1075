/*
 * fetch and post both go through request, which sends a GET when there is no body and a JSON POST
 * when there is one. request adds basic auth and maps the status: 401 throws
 * InvalidCrendentialsException and any other non-2xx code throws APIException. IO and JSON errors
 * are wrapped as APIException too. fetchRemoteImage sends no credentials and returns null instead
 * of throwing. Both use readAll for the response body.
 */
package com.renlatia.maketones.android.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking JSON calls with HTTP basic auth; run them off the UI thread.
 */
public class RestClient {

	public static JSONObject fetch(String url, String user, String password, int timeout) throws APIException {
		return request(url, user, password, null, timeout);
	}

	public static JSONObject post(String url, String user, String password, JSONObject body, int timeout) throws APIException {
		return request(url, user, password, body, timeout);
	}

	private static JSONObject request(String url, String user, String password, JSONObject body, int timeout) throws APIException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// NO_WRAP keeps the encoded credentials free of line breaks, which would corrupt the
			// header.
			String credentials = Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
			connection.setRequestProperty("Authorization", "Basic " + credentials);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				// Output must be enabled before getOutputStream, and the body is written before
				// the response code is read.
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Checked before the general range so a 401 gets its own type; being no IOException,
			// it passes the catch clauses below unchanged.
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new InvalidCrendentialsException("Invalid API credentials for " + url);
			}
			// A 302 or a 500 both end here, as "HTTP 500 for" plus the url.
			if (status < 200 || status >= 300) {
				throw new APIException("HTTP " + status + " for " + url);
			}
			// A 2xx body that is not a JSON object fails in JSONObject and comes out as
			// APIException.
			return new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
		} catch (IOException e) {
			throw new APIException("Request failed: " + url, e);
		} catch (JSONException e) {
			throw new APIException("Malformed JSON from " + url, e);
		} finally {
			// Runs on every path, thrown exceptions included.
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Returns the decoded image, or null when it can't be fetched or decoded.
	 */
	public static Bitmap fetchRemoteImage(String url, int timeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			try {
				// Any code other than 200, including other 2xx codes, gives null.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				byte[] data = readAll(connection.getInputStream());
				// BitmapFactory returns null for bytes it can't decode, so a bad image also gives
				// null.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}
}
