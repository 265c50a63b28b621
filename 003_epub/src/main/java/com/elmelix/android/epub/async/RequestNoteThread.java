/*
 * Logs in and then fetches the notes of one book on a worker thread, appending each to the note
 * list of EpubReaderActivity.activity.myBook. A successful login overwrites the shared
 * ReaderDocument.USERID and AUTHTOKEN, which the bookmark, progress and delete threads also read.
 * The notes request then uses whatever those fields hold, so after a failed login it still runs
 * with the earlier values. Nothing is cleared before appending.
 */
package com.elmelix.android.epub.async;

import android.os.Looper;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONArray;
import org.json.JSONObject;

// 笔记处理
public class RequestNoteThread extends Thread 
{
	private String bookid;
	
	public RequestNoteThread(String bookid) 
	{
		this.bookid = bookid;
	}
	
	@Override
	public void run() 
	{
		Looper.prepare();
		try 
		{
			Thread.sleep(0);
			Network network = new Network(); //实例化网络工具类
			boolean isNetworkConnected = network.isNetworkConnected(EpubReaderActivity.activity); //调用网络检测类
			if (isNetworkConnected) //已启用网络
			{
				String json = Upload.login(); //网络返回登陆信息
				JSONObject jsonObject = new JSONObject(json); //根据拿回来的字符串转为json对象
				
				// Only a flag above zero stores the new userid and authtoken; otherwise the old
				// values are kept.
				if (Integer.parseInt(String.valueOf(jsonObject.get("flag"))) > 0) //登陆成功
				{
					ReaderDocument.USERID = jsonObject.getString("userid"); //保存userid
					ReaderDocument.AUTHTOKEN = jsonObject.getString("authtoken"); //保存authtoken
				}
				
				String notesJson = Upload.requestMyReadNote(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, bookid, 1000, 1); //网络返回笔记信息
				JSONObject notesObject = new JSONObject(notesJson); //根据拿回来的字符串转为json对象
				DebugLog.i("ssssss", notesObject+"");
				// A flag of zero or less adds no notes and raises no error.
				if (Integer.parseInt(String.valueOf(notesObject.get("flag"))) > 0) 
				{
					JSONArray notesArray = notesObject.getJSONArray("notelist"); //取到笔记列表
					for (int i = 0; i < notesArray.length(); i++)
					{
						JSONObject noteObject = notesArray.getJSONObject(i); //取到笔记的json对象
						// Arguments go in the order process, adddate, catindex, catname, summary,
						// digestnote, linecolor, numbers, ranges, noteid; NoteAdapter later
						// matches catname to a chapter and parses numbers as an int.
						Note note = new Note(noteObject.getString("process"),
								noteObject.getString("adddate"),
								noteObject.getString("catindex"),
								noteObject.getString("catname"),
								noteObject.getString("summary"),
								noteObject.getString("digestnote"),
								noteObject.getString("linecolor"),
								noteObject.getString("numbers"),
								noteObject.getString("ranges"),
								noteObject.getString("noteid"));
						EpubReaderActivity.activity.myBook.getNotelist().add(note); //添加某一条笔记
					}
				}
			}
			else
			{	//未启用网络
				DebugLog.i("网络检测","当前无网络");
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			DebugLog.i("数据加载异常",""+e.getMessage());
		}
		super.run();
	}
}
