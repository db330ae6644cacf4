/*
 * Performs a plain GET and returns the response body as text read as UTF-8, with both the connect
 * and read timeouts set to 30 seconds.
 */
package com.telredex.recharge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpClient {

	private static final int HTTP_TIMEOUT = 30 * 1000;

	// the body of a GET; throws on any failure, the callers catch
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(HTTP_TIMEOUT);
		try {
			// HttpURLConnection.getInputStream throws for HTTP status codes of 400 and above, so
			// error responses come back as exceptions rather than as a body.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// Every line, including the last, gets a trailing "\n", so a body of "ab" is
				// returned as "ab\n".
				sb.append(line).append("\n");
			}
			in.close();
			return sb.toString();
		} finally {
			// Runs whether reading succeeded or threw.
			conn.disconnect();
		}
	}
}
