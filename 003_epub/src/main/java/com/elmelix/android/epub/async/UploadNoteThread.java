package com.elmelix.android.epub.async;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONObject;

/**
 * Uploads one note to the server when a network is available, then stores it in the local database
 * and in the open book's note list. Run it on a worker thread because it does network and database
 * work.
 */
public class UploadNoteThread extends Thread {
	private Note curNote;

	public UploadNoteThread(Note curNote) {
		super();
		this.curNote = curNote;
	}

	@Override
	public void run() {
		try{
		Network network = new Network();
		String noteid = curNote.getId();
		// Without a network no upload is tried, but the note is still saved locally below, and
		// noteid stays the note's own ("" for a new note).
		if (network.isNetworkConnected(EpubReaderActivity.activity)) {
			String data = Upload.addMyReadNote(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, EpubReaderActivity.activity.myBook.getBookid()+"", curNote.getProcess()+"", curNote.getAdddate(),
					curNote.getCatindex()+"", curNote.getCatname(), curNote.getSummary(), curNote.getDigestnote(), curNote.getLinecolor(),
					curNote.getNumbers()+"", curNote.getRanges()+"", curNote.getId()+"");
			JSONObject json = new JSONObject(data);
			// "flag" may arrive as a number or a string, so it is read through String.valueOf
			// before parsing. A non-positive flag leaves noteid as it was.
			if (Integer.parseInt(String.valueOf(json.get("flag"))) > 0) {
				noteid = String.valueOf(json.get("noteid"));
		} else {
			DebugLog.i("\u6dfb\u52a0\u4e66\u6458", "\u5931\u8d25");
		}
		}else {
			DebugLog.i("\u7f51\u7edc\u68c0\u6d4b", "\u5f53\u524d\u65e0\u7f51\u7edc");
		}
		DebugLog.i("\u6dfb\u52a0\u4e66\u6458", "\u6210\u529f");
		DataHelper dh = new DataHelper(EpubReaderActivity.activity);
		// The database row and the in-memory note both keep the server's id.
		curNote.setId(noteid);
		if (dh.addNote(EpubReaderActivity.activity.myBook.getBookid(), curNote) > 0) {
			// An edited note is already in the book's list.
			if (!EpubReaderActivity.activity.myBook.getNotelist().contains(curNote)) {
				EpubReaderActivity.activity.myBook.getNotelist().add(curNote);
			}
			DebugLog.i("\u672c\u5730\u7f13\u5b58\u6dfb\u52a0\u4e66\u6458", "\u6210\u529f");
		} else {
			DebugLog.i("\u672c\u5730\u7f13\u5b58\u6dfb\u52a0\u4e66\u6458", "\u5931\u8d25");
		}
		} catch (Exception e) {
			DebugLog.i("\u6dfb\u52a0\u4e66\u6458\u5f02\u5e38", "\uff1d\uff1d" + e.getMessage());
		}
		super.run();
	}
}
