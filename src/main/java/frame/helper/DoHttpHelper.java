/*
 * A lazily created single helper that sends a text body by HTTP POST and reads back the reply as
 * text.
 */
package frame.helper;

import core.helper.DoIOHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoHttpHelper {
	private static DoHttpHelper instance;

	private DoHttpHelper() {
	}

	public static synchronized DoHttpHelper getInstance() {
		if (instance == null)
			instance = new DoHttpHelper();
		return instance;
	}

	/**
	 * Posts body and returns the response text. contentType "json" is sent as application/json.
	 */
	public String requestPost(String url, String contentType, String body, int timeout, String charset) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			// The same timeout, in milliseconds, bounds both connecting and reading.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			// For contentType "json" and charset "UTF-8" the header reads
			// application/json;charset=UTF-8; any other type is sent unchanged.
			connection.setRequestProperty("Content-Type", ("json".equals(contentType) ? "application/json" : contentType) + ";charset=" + charset);
			OutputStream output = connection.getOutputStream();
			output.write(body.getBytes(charset));
			output.close();
			// A status of 400 or above becomes an exception naming the code and URL, and the body
			// is not read.
			if (connection.getResponseCode() >= 400)
				throw new Exception("HTTP " + connection.getResponseCode() + ": " + url);
			return DoIOHelper.readText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
