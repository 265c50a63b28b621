/*
 * Deletes one bookmark by id on a worker thread, first on the server with the shared
 * ReaderDocument.USERID and AUTHTOKEN, then from the local database. The local delete only runs
 * when a network is reported, and it runs whatever flag the server returns. Without a network
 * nothing is deleted. Any exception, including a reply that is not JSON, is only logged.
 */
package com.elmelix.android.epub.async;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONObject;

// 删除书签
public class DeleteBookMarkThread extends Thread 
{
	// 书签
	private String bookmarkid;
	
	public DeleteBookMarkThread(String bookmarkid) 
	{
		this.bookmarkid = bookmarkid;
	}
	
	@Override
	public void run()
	{
		try 
		{
			Network network = new Network(); //实例化网络工具类
			boolean isNetworkConnected = network.isNetworkConnected(EpubReaderActivity.activity); //调用网络检测类
			if (isNetworkConnected) //已启用网络
			{
				String json = Upload.deleteMyBookMark(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, bookmarkid); //网络返回删除书签信息
				JSONObject jsonObject = new JSONObject(json); //根据拿回来的字符串转为json对象
				
				// flag goes through String.valueOf before parseInt, so both a JSON number and a
				// numeric string are accepted; any value above zero counts as success.
				if (Integer.parseInt(String.valueOf(jsonObject.get("flag"))) > 0)  //删除书签成功
				{
					DebugLog.i("删除书签", "成功");
				}
				else //删除不成功
				{
					DebugLog.i("删除书签", "失败");
				}
				
				// Reached after either server result, so a failed server delete still removes the
				// local copy.
				DataHelper dh = new DataHelper(EpubReaderActivity.activity);  //实例化本地存储
				if(dh.deleteBookMark(bookmarkid) > 0) //数据库中删除一条书签
				{
					DebugLog.i("本地缓存删除书签", "成功");
				}
				else //删除数据失败
				{
					DebugLog.i("本地缓存删除书签", "失败");
				}
			}
			else
			{	//未启用网络
				DebugLog.i("网络检测","当前无网络");
			}
		} 
		catch (Exception e)
		{
			DebugLog.i("添加书摘异常","＝＝"+e.getMessage());
		}
		
		super.run();
	}
}
