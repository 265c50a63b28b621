/*
 * Fetches the saved reading progress of one book on a worker thread with the shared
 * ReaderDocument.USERID and AUTHTOKEN. When the server reports success and a page that differs
 * from ReaderDocument.CURPAGE, the page is stored in ReaderDocument.NETWORKPAGE and message 1 is
 * sent to the reader's handler. CURPAGE itself is not changed here.
 */
package com.elmelix.android.epub.async;

import android.os.Looper;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;

import org.json.JSONObject;

// 阅读进度处理
public class RequestProgressThread extends Thread 
{
	private String bookid;
	
	public RequestProgressThread(String bookid) 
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
				String json = Upload.requestMyReadProgress(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, bookid); //网络返回阅读进度信息
				JSONObject jsonObject = new JSONObject(json);//根据拿回来的字符串转为json对象
				// Example: with CURPAGE at 12, a progress of 30 sets NETWORKPAGE to 30 and sends
				// message 1, while a progress of 12 sends nothing.
				if (Integer.parseInt(String.valueOf(jsonObject.get("flag"))) > 0 //阅读进度
						&& Integer.parseInt(String.valueOf(jsonObject.get("progress"))) != ReaderDocument.CURPAGE)
				{
					ReaderDocument.NETWORKPAGE = Integer.parseInt(String.valueOf(jsonObject.get("progress"))); //进度匹配
					EpubReaderActivity.activity.handler.sendMessage(EpubReaderActivity.activity.handler.obtainMessage(1));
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
