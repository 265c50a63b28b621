/*
 * Sends one JSON POST per call and parses the reply body as a JSON object.
 */
package com.elmelix.android.epub.synchronization.server;

import com.elmelix.android.epub.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts JSON to the reading server. Its base address is the setting epub.server.url, by default
 * a server on this machine.
 */
public class UrlHtmlUtil {

	/**
	 * Read once when the class loads, so changing the property later has no effect, though the
	 * field itself can be reassigned.
	 */
	public static String BASE_URL = System.getProperty("epub.server.url", "http://localhost:8080");

	/**
	 * Posts json to BASE_URL + path and returns the reply, or null when there is none.
	 */
	public static JSONObject getPostResult(String path, JSONObject json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
		try {
			// Gives up after 5 s trying to connect or 10 s waiting for data.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// For an error status, getInputStream throws IOException, so such replies also come
			// back as null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				reply.write(buffer, 0, read);
			}
			in.close();
			String text = reply.toString("UTF-8").trim();
			// A blank reply gives null; a reply that is not JSON throws JSONException, which is
			// not caught here.
			return text.length() == 0 ? null : new JSONObject(text);
		} catch (IOException e) {
			DebugLog.i("UrlHtmlUtil", path + ": " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the null returns.
			connection.disconnect();
		}
	}
}
