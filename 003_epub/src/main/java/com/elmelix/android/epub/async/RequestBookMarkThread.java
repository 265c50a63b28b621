/*
 * Fetches the bookmarks of one book from the server on a worker thread and appends each to the
 * bookmark list of EpubReaderActivity.activity.myBook. The request uses the shared
 * ReaderDocument.USERID and AUTHTOKEN, which RequestNoteThread may set. Nothing is cleared first,
 * so bookmarks already in the list stay and a second run adds the same entries again. Failures,
 * including no network or a flag of zero or less, leave the list as it was apart from entries
 * added before an exception.
 */
package com.elmelix.android.epub.async;

import android.os.Looper;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.BookMark;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONArray;
import org.json.JSONObject;

// 从网络请求书签
public class RequestBookMarkThread extends Thread 
{
	private String bookid;
	
	public RequestBookMarkThread(String bookid)
	{
		this.bookid = bookid;
	}
	
	@Override
	public void run()
	{
		// Prepares a Looper for this new thread; it sits outside the try block, so an error here
		// is not caught.
		Looper.prepare();
		try 
		{
			Thread.sleep(0);
			Network network = new Network(); //实例化网络工具类
			//调用网络检测类
			boolean isNetworkConnected = network.isNetworkConnected(EpubReaderActivity.activity); 
			if (isNetworkConnected) //已启用网络
			{
				String bookMarksJson = Upload.requestMyBookMark(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, bookid, 1000, 1); //网络返回书签信息
				JSONObject bookMarksObject = new JSONObject(bookMarksJson); //根据拿回来的字符串转为json对象
				
				if (Integer.parseInt(String.valueOf(bookMarksObject.get("flag"))) > 0) 
				{
					DebugLog.i("ssssss", bookMarksObject+"");
					//书签数据处理
					JSONArray bookMarksArray = bookMarksObject.getJSONArray("bookmarklist"); //取到书签列表
					
					for (int i = 0; i < bookMarksArray.length(); i++)
					{
						JSONObject noteObject = bookMarksArray.getJSONObject(i); //取到书签的json对象
						// Arguments go in the order id, adddate, catindex, catname, summary,
						// positions; getString throws JSONException on a missing key, which stops
						// the loop with earlier bookmarks already added.
						BookMark bookMark = new BookMark(noteObject.getString("id"), 
								noteObject.getString("adddate"), 
								noteObject.getString("catindex"), 
								noteObject.getString("catname"), 
								noteObject.getString("summary"), 
								noteObject.getString("positions")); //书签操作
						EpubReaderActivity.activity.myBook.getBookmarkList().add(bookMark); //添加某一条书签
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
