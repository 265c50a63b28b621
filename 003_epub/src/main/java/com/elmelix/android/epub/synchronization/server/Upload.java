/*
 * Client calls for the reading-sync server. Each static method packs its arguments into a
 * JSONObject and posts it to a fixed server path through UrlHtmlUtil.getPostResult. It then logs
 * the reply with its flag and msg fields and returns the reply serialized as a string. The first
 * call encrypts its fields with Base64Utils and sends them under a single params key; the note,
 * bookmark and progress calls post their fields directly, each carrying a userid and authtoken.
 * Where a request is logged, it goes through loggable so the token stays out of the log. The class
 * has no fields, so calls share no state and may come in any order.
 */
package com.elmelix.android.epub.synchronization.server;

import com.elmelix.android.epub.utils.Base64Utils;
import com.elmelix.android.epub.utils.DebugLog;

import org.json.JSONObject;

public class Upload{
	
	//请求参数的日志文本，不含authtoken
	private static String loggable(JSONObject json) throws Exception{
		// Round-tripping through toString builds a separate object, so the remove below changes
		// only the logged text and not the JSONObject the caller still posts.
		JSONObject copy=new JSONObject(json.toString());
		copy.remove("authtoken");
		return String.valueOf(copy);
	}
	
	//登录
	public static String login() throws Exception{

		System.out.println("-------登录-start----");
		String requestUrl="/mobile/get/login";
		// These three fields are serialized, passed through Base64Utils.encrypt and sent as the
		// only params field of the posted body; the other methods post their fields unwrapped.
		JSONObject json=new JSONObject();
		json.put("loginname", "10000000000");
		json.put("password", "YOUR_PASSWORD");
		json.put("platform", "android");
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("params", Base64Utils.encrypt(json.toString()));
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, jsonObject);
		if(resultJson == null)
		System.out.println("服务器神马都没返回");
		else
		{
			DebugLog.i("Upload.login", resultJson.toString());
			// JSONObject.get throws JSONException when the reply lacks flag or msg, so such a
			// reply ends the call with that exception instead of a returned string; the same holds
			// for every method below.
			DebugLog.i("Upload.login-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload.login-json-msg", ""+resultJson.get("msg"));
		}
		System.out.println("-------推荐主页-end----");
		System.out.println("");
		return resultJson.toString();
	}
	
	//获取我的读书笔记
	public static String requestMyReadNote(String userid,String authtoken,String bookid,int pagesize,int pagenum) throws Exception{

		
		
		String requestUrl="/mobile/get/my/readnote";
		JSONObject json=new JSONObject();
		// org.json drops a key when put receives null, so any null string argument is simply
		// absent from the request, while the int paging values are always sent.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("bookid", bookid);
		json.put("pagesize", pagesize);
		json.put("pagenum", pagenum);
		
		DebugLog.i("====", loggable(json));
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload.requestMyReadNote", resultJson.toString());
			DebugLog.i("Upload.requestMyReadNote-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload.requestMyReadNote-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//添加我的读书笔记
	public static String addMyReadNote(String userid,String authtoken,String bookid,String process,
			String adddate,String catindex,String catname,String summary,String digestnote,String linecolor,String numbers,String ranges,String noteid) throws Exception{

		
		
		String requestUrl="/mobile/post/save/my/readnote";
		JSONObject json=new JSONObject();
		// All thirteen fields go out as the strings given, including noteid alongside the other
		// note data; any that are null are left out of the body.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("bookid", bookid);
		json.put("process", process);
		json.put("adddate", adddate);
		json.put("catindex", catindex);
		json.put("catname", catname);
		json.put("summary", summary);
		json.put("digestnote", digestnote);
		json.put("linecolor", linecolor);
		json.put("numbers", numbers);
		json.put("ranges", ranges);
		json.put("noteid", noteid);
		
		DebugLog.i("ssss", loggable(json));
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload", resultJson.toString());
			DebugLog.i("Upload-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//删除我的读书笔记
	public static String deleteMyReadNote(String userid,String authtoken,String noteid) throws Exception{

		
		
		String requestUrl="/mobile/post/delete/my/readnote";
		JSONObject json=new JSONObject();
		// Only the credentials and the note id are sent, and unlike the listing and saving calls
		// this request is not logged before posting.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("noteid", noteid);
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload", resultJson.toString());
			DebugLog.i("Upload-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//获取我的书签
	public static String requestMyBookMark(String userid,String authtoken,String bookid,int pagesize,int pagenum) throws Exception{

		
		
		String requestUrl="/mobile/get/my/bookmark";
		JSONObject json=new JSONObject();
		// Same shape as requestMyReadNote with the bookmark path, but the request body is not
		// logged.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("bookid", bookid);
		json.put("pagesize", pagesize);
		json.put("pagenum", pagenum);
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload.requestMyBookMark", resultJson.toString());
			DebugLog.i("Upload.requestMyBookMark-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload.requestMyBookMark-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//添加书签
	public static String addMyBookMark(String userid,String authtoken,String bookid,String adddate,String catindex,String catname,String summary, String positions) throws Exception{

		
		
		String requestUrl="/mobile/post/save/my/bookmark";
		JSONObject json=new JSONObject();
		// positions and the other fields are forwarded as opaque strings; the body is logged
		// through loggable before the post.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("bookid", bookid);
		json.put("adddate", adddate);
		json.put("catindex", catindex);
		json.put("catname", catname);
		json.put("summary", summary);
		json.put("positions", positions);
		
		
		DebugLog.i("－－－－－》》", loggable(json));
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload", resultJson.toString());
			DebugLog.i("Upload-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//删除我的书签
	public static String deleteMyBookMark(String userid,String authtoken,String bookmarkid) throws Exception{

		
		
		String requestUrl="/mobile/post/delete/my/bookmark";
		JSONObject json=new JSONObject();
		// Bookmarks are identified by the key bookmarkid, not noteid as in deleteMyReadNote.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("bookmarkid", bookmarkid);
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload", resultJson.toString());
			DebugLog.i("Upload-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//保存用户读书进度
	public static String saveMyReadProgress(String userid,String authtoken,String cid,String progress,String adddate,String bookid,String positions) throws Exception{


	
		String requestUrl="/mobile/post/save/my/readprogress";
		JSONObject json=new JSONObject();
		// cid, progress and positions are passed through untouched, and this request is not
		// logged.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("cid", cid);
		json.put("progress", progress);
		json.put("adddate", adddate);
		json.put("bookid", bookid);
		json.put("positions", positions);
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload", resultJson.toString());
			DebugLog.i("Upload-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
	
	//获取用户读书进度
	public static String requestMyReadProgress(String userid,String authtoken,String bookid) throws Exception{


	
		String requestUrl="/mobile/get/my/readprogress";
		JSONObject json=new JSONObject();
		// Only user and book identify the progress being fetched; the request is logged without
		// the token.
		json.put("userid", userid);
		json.put("authtoken", authtoken);
		json.put("bookid", bookid);
		
		DebugLog.i("==", ""+loggable(json));
		
		JSONObject resultJson=UrlHtmlUtil.getPostResult(requestUrl, json);
		if(resultJson == null)
		DebugLog.i("Upload", "服务器神马都没返回");
		else
		{
			DebugLog.i("Upload.requestMyReadProgress", resultJson.toString());
			DebugLog.i("Upload.requestMyReadProgress-json-flag", ""+resultJson.get("flag"));
			DebugLog.i("Upload.requestMyReadProgress-json-msg", ""+resultJson.get("msg"));
		}

		return resultJson.toString();
	}
}
