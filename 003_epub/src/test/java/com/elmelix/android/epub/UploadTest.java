/*
 * Calls each Upload method directly against a fresh ReadingServer per test and reads the JSON
 * replies. flag is 1 for a request that was carried out, and 0 for one that found nothing or did
 * not succeed. Lists come back under "notelist" or "bookmarklist" and are filtered by book. The
 * last test points BASE_URL at a port with no listener to show what a call gives when no server
 * answers.
 */
package com.elmelix.android.epub;

import static org.junit.Assert.*;

import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.synchronization.server.UrlHtmlUtil;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readingserver.ReadingServer;

/** Each public call of Upload against the reading server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private static final String USER = "10000000000";

	private ReadingServer server;

	@Before
	public void setUp() throws Exception {
		server = new ReadingServer();
		UrlHtmlUtil.BASE_URL = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginAnswersTheUserAndAToken() throws Exception {
		// login takes no arguments; its reply carries the USER id and a non-empty token.
		JSONObject reply = new JSONObject(Upload.login());
		assertEquals(1, reply.getInt("flag"));
		assertEquals(USER, reply.getString("userid"));
		assertFalse(reply.getString("authtoken").isEmpty());
	}

	@Test
	public void notesAreSavedListedForTheirBookAndDeleted() throws Exception {
		JSONObject saved = new JSONObject(Upload.addMyReadNote(USER, "t", "31", "0", "2026-12-16 10:00:00", "1",
				"Chapter Two", "the lantern", "keep it lit", "紫色", "12", "6", ""));
		assertEquals(1, saved.getInt("flag"));
		String noteid = saved.getString("noteid");
		// This note belongs to book 32, so the listing for book 31 below must leave it out.
		Upload.addMyReadNote(USER, "t", "32", "0", "2026-12-16 10:00:00", "0", "Other", "x", "", "紫色", "1", "1", "");

		JSONArray notes = new JSONObject(Upload.requestMyReadNote(USER, "t", "31", 1000, 1)).getJSONArray("notelist");
		assertEquals(1, notes.length());
		assertEquals(noteid, notes.getJSONObject(0).getString("noteid"));
		assertEquals("keep it lit", notes.getJSONObject(0).getString("digestnote"));
		// The note text and the "12" passed in come back as digestnote and numbers.
		assertEquals("12", notes.getJSONObject(0).getString("numbers"));

		assertEquals(1, new JSONObject(Upload.deleteMyReadNote(USER, "t", noteid)).getInt("flag"));
		assertEquals(0, new JSONObject(Upload.requestMyReadNote(USER, "t", "31", 1000, 1)).getJSONArray("notelist").length());
		// Deleting the same id a second time answers flag 0, because the note is already gone.
		assertEquals(0, new JSONObject(Upload.deleteMyReadNote(USER, "t", noteid)).getInt("flag"));
	}

	@Test
	public void bookmarksAreSavedListedAndDeleted() throws Exception {
		JSONObject saved = new JSONObject(Upload.addMyBookMark(USER, "t", "31", "2026-12-16 10:00:00", "0",
				"Chapter One", "First paragraph", "0"));
		assertEquals(1, saved.getInt("flag"));
		String id = saved.getString("bookmarkid");

		JSONArray marks = new JSONObject(Upload.requestMyBookMark(USER, "t", "31", 1000, 1)).getJSONArray("bookmarklist");
		assertEquals(1, marks.length());
		JSONObject mark = marks.getJSONObject(0);
		// The add reply names the bookmark's id "bookmarkid", while the list names it "id".
		assertEquals(id, mark.getString("id"));
		assertEquals("Chapter One", mark.getString("catname"));
		assertEquals("0", mark.getString("positions"));

		assertEquals(1, new JSONObject(Upload.deleteMyBookMark(USER, "t", id)).getInt("flag"));
		assertEquals(0, new JSONObject(Upload.requestMyBookMark(USER, "t", "31", 1000, 1)).getJSONArray("bookmarklist").length());
	}

	@Test
	public void progressIsSavedAndReadBackPerBook() throws Exception {
		// Before any save the book has no progress, so the flag is 0.
		assertEquals(0, new JSONObject(Upload.requestMyReadProgress(USER, "t", "31")).getInt("flag"));
		assertEquals(1, new JSONObject(Upload.saveMyReadProgress(USER, "t", "0", "2", "2026-12-16 10:00:00", "31", "140")).getInt("flag"));

		JSONObject progress = new JSONObject(Upload.requestMyReadProgress(USER, "t", "31"));
		assertEquals(1, progress.getInt("flag"));
		assertEquals("2", progress.getString("progress"));
		// Progress is kept per book, so book 32 still has none.
		assertEquals(0, new JSONObject(Upload.requestMyReadProgress(USER, "t", "32")).getInt("flag"));
	}

	@Test
	public void withNoServerTheCallFailsAndNothingIsSaved() throws Exception {
		server.stop();
		// The socket is closed on leaving the try block, so the port it was given has no listener
		// afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			UrlHtmlUtil.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// getPostResult returns null when the connection fails.
		assertNull(UrlHtmlUtil.getPostResult("/mobile/get/my/bookmark", new JSONObject()));
		try {
			// With no reply, addMyBookMark ends in a NullPointerException instead of returning
			// something a caller could take for a saved bookmark.
			Upload.addMyBookMark(USER, "t", "31", "2026-12-16 10:00:00", "0", "Chapter One", "x", "0");
			fail("no reply must not pass as a saved bookmark");
		} catch (NullPointerException expected) {
			// The reader's threads catch this and log it.
		}
	}
}
