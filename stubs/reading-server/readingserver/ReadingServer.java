/*
 * Stand-in for the reading server that the EPUB reader syncs with (the server itself is not in
 * this repository and cannot be had). An HTTP server on a loopback port that answers the nine
 * paths that com.elmelix.android.epub.synchronization.server.Upload posts to. It keeps notes,
 * bookmarks and progress in memory while it runs and computes every reply from what it was sent.
 * Sign-in is a plain stand-in: any login succeeds, and the user id is the login name.
 */
package readingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingServer {
	private static final String[] NOTE_FIELDS = {"process", "adddate", "catindex", "catname", "summary",
			"digestnote", "linecolor", "numbers", "ranges", "noteid"};
	private static final String[] BOOKMARK_FIELDS = {"adddate", "catindex", "catname", "summary", "positions"};
	private static final String[] PROGRESS_FIELDS = {"cid", "progress", "adddate", "positions"};

	private final HttpServer server;
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** user + "/" + book to the records of that user and book, by their ids. */
	private final Map<String, Map<String, JSONObject>> notes = new LinkedHashMap<>();
	private final Map<String, Map<String, JSONObject>> bookmarks = new LinkedHashMap<>();
	private final Map<String, JSONObject> progress = new LinkedHashMap<>();

	/** Starts the server on a free loopback port. */
	public ReadingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to point the reader's server setting at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			JSONObject answer = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
			if (answer == null) {
				status = 404;
				answer = result(0, "unknown path");
			}
			reply = answer.toString();
		} catch (Exception e) {
			status = 400;
			reply = "{\"flag\":0,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(String path, JSONObject request) throws Exception {
		String key = request.optString("userid") + "/" + request.optString("bookid");
		switch (path) {
		case "/mobile/get/login": {
			JSONObject login = new JSONObject(new String(Base64.getDecoder().decode(request.getString("params")),
					StandardCharsets.UTF_8));
			return result(1, "login ok").put("userid", login.getString("loginname"))
					.put("authtoken", UUID.randomUUID().toString());
		}
		case "/mobile/get/my/readnote":
			return result(1, "ok").put("notelist", page(notes.get(key), request));
		case "/mobile/post/save/my/readnote": {
			String id = request.optString("noteid");
			if (id.isEmpty()) {
				id = String.valueOf(nextId.getAndIncrement());
			}
			JSONObject note = copy(request, NOTE_FIELDS).put("noteid", id);
			notes.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, note);
			return result(1, "note saved").put("noteid", id);
		}
		case "/mobile/post/delete/my/readnote":
			return removed(notes, request.optString("userid"), request.optString("noteid"));
		case "/mobile/get/my/bookmark":
			return result(1, "ok").put("bookmarklist", page(bookmarks.get(key), request));
		case "/mobile/post/save/my/bookmark": {
			String id = String.valueOf(nextId.getAndIncrement());
			bookmarks.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, copy(request, BOOKMARK_FIELDS).put("id", id));
			return result(1, "bookmark saved").put("bookmarkid", id);
		}
		case "/mobile/post/delete/my/bookmark":
			return removed(bookmarks, request.optString("userid"), request.optString("bookmarkid"));
		case "/mobile/post/save/my/readprogress":
			progress.put(key, copy(request, PROGRESS_FIELDS));
			return result(1, "progress saved");
		case "/mobile/get/my/readprogress": {
			JSONObject saved = progress.get(key);
			if (saved == null) {
				return result(0, "no progress");
			}
			return copy(saved, PROGRESS_FIELDS).put("flag", 1).put("msg", "ok");
		}
		default:
			return null;
		}
	}

	private static JSONObject result(int flag, String msg) throws Exception {
		return new JSONObject().put("flag", flag).put("msg", msg);
	}

	private static JSONObject copy(JSONObject from, String[] fields) throws Exception {
		JSONObject to = new JSONObject();
		for (String field : fields) {
			to.put(field, from.optString(field));
		}
		return to;
	}

	/** Page pagenum (from 1) of pagesize records. */
	private static JSONArray page(Map<String, JSONObject> records, JSONObject request) {
		List<JSONObject> all = records == null ? new ArrayList<>() : new ArrayList<>(records.values());
		int size = request.optInt("pagesize", all.size());
		int from = Math.max(0, (request.optInt("pagenum", 1) - 1) * size);
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			page.put(all.get(i));
		}
		return page;
	}

	/** Removes the user's record with this id, from whichever book holds it. */
	private static JSONObject removed(Map<String, Map<String, JSONObject>> store, String user, String id) throws Exception {
		for (Map.Entry<String, Map<String, JSONObject>> book : store.entrySet()) {
			if (book.getKey().startsWith(user + "/") && book.getValue().remove(id) != null) {
				return result(1, "deleted");
			}
		}
		return result(0, "not found");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			text.write(buffer, 0, count);
		}
		String body = text.toString("UTF-8").trim();
		return body.isEmpty() ? "{}" : body;
	}
}
