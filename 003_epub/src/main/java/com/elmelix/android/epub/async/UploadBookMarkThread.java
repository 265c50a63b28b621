package com.elmelix.android.epub.async;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.BookMark;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONObject;

// 添加书签
public class UploadBookMarkThread extends Thread
{
	// 书签
	private BookMark curBookMark;
	
	public UploadBookMarkThread(BookMark bookMark)
	{
		this.curBookMark = bookMark;
	}
	
	@Override
	public void run()
	{
		try 
		{
			Network network = new Network(); //实例化网络工具类
			boolean isNetworkConnected = network.isNetworkConnected(EpubReaderActivity.activity); //调用网络检测类
			// Stays empty when offline or when the server rejects the bookmark. The bookmark is
			// still saved locally with that empty id.
			String bookmarkid = "";
			if (isNetworkConnected) //已启用网络
			{
				//摘要、位置
				String json = Upload.addMyBookMark(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, EpubReaderActivity.activity.myBook.getBookid(), 
						curBookMark.getAdddate(), curBookMark.getCatindex(), curBookMark.getCatname(), curBookMark.getSummary(), curBookMark.getPositions()); //网络返回添加书签信息
					JSONObject jsonObject = new JSONObject(json); //根据拿回来的字符串转为json对象
					if (Integer.parseInt(String.valueOf(jsonObject.get("flag"))) > 0) //书签添加成功
					{
						DebugLog.i("添加书签", "成功");
						bookmarkid = String.valueOf(jsonObject.get("bookmarkid"));
					}
					else //书签添加不成功
					{
						DebugLog.i("添加书签", "失败");
					}
			}
			else //未启用网络
			{	
				DebugLog.i("网络检测","当前无网络");
			}
			// The local save runs whether or not the upload succeeded, and keeps the server's id.
			curBookMark.setBookmarkid(bookmarkid);
			DataHelper dh = new DataHelper(EpubReaderActivity.activity); //实例化本地存储
			if(dh.addBookMark(EpubReaderActivity.activity.myBook.getBookid(), curBookMark) > 0) //添加成功
			{
				// The bookmark is added to the in-memory list only after the local insert reports
				// success, so a failed insert leaves the list unchanged.
				EpubReaderActivity.activity.myBook.getBookmarkList().add(curBookMark);
				DebugLog.i("本地缓存添加书签", "成功");
			}
			else //添加不成功
			{
				DebugLog.i("本地缓存添加书签", "失败");
			}

		} 
		catch (Exception e)
		{
			DebugLog.i("添加书摘异常","＝＝"+e.getMessage());
		}
		super.run();
	}
}
