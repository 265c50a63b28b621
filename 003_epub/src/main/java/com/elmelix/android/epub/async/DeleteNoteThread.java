/*
 * Deletes one note on a background thread, and only when online. It asks the server to delete the
 * note, then removes it from the local cache, logging each outcome.
 */
package com.elmelix.android.epub.async;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONObject;

// 删除书摘
public class DeleteNoteThread extends Thread
{
	private String noteid;

	/**
	 * noteid is sent to the server and also used as the key for the local delete, as
	 * DeleteBookMarkThread does for bookmarks.
	 */
	public DeleteNoteThread(String noteid)
	{
		this.noteid = noteid;
	}

	@Override
	public void run()
	{
		try
		{
			// Offline, nothing is deleted, not even locally.
			if (new Network().isNetworkConnected(EpubReaderActivity.activity)) //已启用网络
			{
				JSONObject jsonObject = new JSONObject(Upload.deleteMyReadNote(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, noteid));
				// The server's flag is only logged. The local delete below runs whether the flag
				// reports success or not, but it is skipped if the reply cannot be parsed or has
				// no flag, since those throw.
				DebugLog.i("删除书摘", Integer.parseInt(String.valueOf(jsonObject.get("flag"))) > 0 ? "成功" : "失败");
				DebugLog.i("本地缓存删除书摘", new DataHelper(EpubReaderActivity.activity).deleteNote(noteid) > 0 ? "成功" : "失败");
			}
			else
			{	//未启用网络
				DebugLog.i("网络检测","当前无网络");
			}
		}
		catch (Exception e)
		{
			// Every failure ends here and is only logged; the caller gets no result.
			DebugLog.i("删除书摘异常","＝＝"+e.getMessage());
		}
	}
}
