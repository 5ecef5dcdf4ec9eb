/*
 * Wraps share-related server calls in static methods that each build a NetConnection to a path
 * under Config.url, with POST parameters given as name/value pairs after the two callbacks. Each
 * reply is parsed as JSON. A "result" of 1 becomes entity objects, or a bare signal, for the
 * success callback. Any other result forwards the server's "message" to the fail callback. JSON
 * parse errors and transport failures also end in the fail callback, and a null callback is simply
 * skipped.
 */
package com.pelredex.service;

import com.pelredex.entity.SendShare;
import com.pelredex.entity.Share;
import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareService {
	
	/**
	 * 获取用户的文章列表
	 * @param userid
	 * @param pageindex
	 * @param pagesize
	 * @param successCallback
	 * @param failCallback
	 */
	public static void GetShareList (String userid , int pageindex, int pagesize,
			final GetSharesSuccessCallback successCallback, final GetSharesFailCallback failCallback) {
		// pageindex and pagesize go out as decimal strings, so page 2 of size 10 becomes "2" and
		// "10". How the server counts pages is not fixed by this code.
		new NetConnection(Config.url + "/share/getShareList", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject msg =new JSONObject(result);
					// Only result 1 counts as success. A result of 0, a negative value or any
					// other code falls to default and reports "message", which must then exist or
					// getString throws into the catch below.
					switch (msg.getInt("result")) {
					case 1:
						// An empty "list" array yields an empty list, which is still passed to the
						// success callback.
						List<SendShare> shares = new ArrayList<SendShare>();
						JSONArray arr = msg.getJSONArray("list");
						for(int i =0;i<arr.length();i++){
							JSONObject item =  arr.getJSONObject(i);
							// createtime is read as epoch milliseconds for Date(long). A JSON null
							// updatetime equals null under org.json's JSONObject.NULL, so it
							// becomes the current time instead of failing, while a missing key
							// still throws. Every other field is required. One absent field, or a
							// value getInt, getLong or getBoolean cannot convert, aborts the whole
							// page, not just that item.
							SendShare share = new SendShare(item.getString("shareid"), 
												item.getString("shareuserid"), 
												item.getString("title"), 
												item.getString("content"), 
												item.getString("pictures"), 
												item.getInt("commentnum"), 
												item.getInt("likenum"), 
												new Date(item.getLong("createtime")), 
												item.get("updatetime").equals(null) ? new Date() : new Date(item.getLong("updatetime")), 
												item.getBoolean("isdel"), 
												item.getInt("collectnum"),
												item.getString("nickname"),
												item.getBoolean("collected"),
												item.getBoolean("liked")
											);
							shares.add(share);
						}
						if(successCallback != null){
							successCallback.onSuccess(shares);
						}
						break;
					default:
						if(failCallback != null){
							failCallback.onFail(msg.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if(failCallback != null){
						// A parse error with no message is reported with a fixed fallback text, so
						// the callback never receives null.
						failCallback.onFail(e.getMessage() == null ? "异常中断" : e.getMessage());
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				// NetConnection's fail callback carries no detail, so a fixed network-error text
				// is sent instead.
				if(failCallback != null){
					failCallback.onFail("网络异常");
				}
			}
		}, "userid",userid,"pageindex",pageindex + "","pagesize",pagesize+"");
	}
	
	/**
	 * 删除文章
	 * @param shareid
	 * @param successCallback
	 * @param failCallback
	 */
	public static void deleteShare(String shareid , final DeleteSuccessCallback successCallback , final DeleteFailCallback failCallback){
		// Delete returns no payload; success is signalled only by result 1.
		new NetConnection(Config.url + "/share/delShare", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
					try {
						JSONObject msg = new JSONObject(result);
					switch (msg.getInt("result")) {
					case 1:
						if(successCallback != null){
							successCallback.onSuccess();
						}
						break;
					default:
						if(failCallback != null){
							failCallback.onFail(msg.getString("message"));
						}
						break;
					}
					} catch (JSONException e) {
						if(failCallback != null){
							// Unlike the list call, a parse error with no message is reported here
							// as an empty string.
							failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
						}
						e.printStackTrace();
					}
				}
			}, new NetConnection.FailCallback() {
				
				@Override
				public void onFail() {
					if(failCallback != null){
						failCallback.onFail("网络异常");
					}
				}
			}, "shareid",shareid);
	}
	
	/**
	 * 根据shareid获取文章
	 * @param shareid
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getShareByShareId(String shareid,final GetShareByShareIdSuccessCallback successCallback,final GetSharesFailCallback failCallback){
		new NetConnection(Config.url + "/share/findShareByShareId", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						JSONObject item = obj.getJSONObject("share");
						// Builds a Share, so no nickname or collected/liked flags are read.
						// updatetime is read straight through getLong, so a JSON null there throws
						// and the request ends in failCallback.
						Share share = new Share(item.getString("shareid"),
												item.getString("shareuserid"),
												item.getString("title"),
												item.getString("content"),
												item.getString("pictures"), 
												item.getInt("commentnum"), 
												item.getInt("likenum"),  
												new Date(item.getLong("createtime")), 
												new Date(item.getLong("updatetime")), 
												item.getBoolean("isdel"), 
												item.getInt("collectnum")
												);
						if(successCallback != null){
							successCallback.onSuccess(share);
						}
						break;
					default:
						if(failCallback != null){
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if(failCallback != null){
						failCallback.onFail(e.getMessage() == null ? "异常中断" : e.getMessage());
					}
					e.printStackTrace();
				}

			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail("网络异常");
				}
			}
		}, "shareid",shareid);
	}
	
	/**
	 * Fetches one item from a user path rather than a share path, sending the viewer's userid, the
	 * content id and a fixed "type" value of "2".
	 */
	public static void getContentById(String userid,String contentid,final GetShareSuccessCallback successCallback,
									final GetShareFailCallback failCallback){
		new NetConnection(Config.url + "/user/getContentByContentId", 
		HttpMethod.POST, new NetConnection.SuccessCallback() {
	
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				switch (obj.getInt("result")) {
				case 1:
					JSONObject item = obj.getJSONObject("content");
					// Collected and liked arrive as integers here rather than booleans. Only 1
					// maps to true, so 0, 2 or -1 all give false.
					SendShare share = new SendShare(item.getString("shareid"), 
							item.getString("shareuserid"), 
							item.getString("title"), 
							item.getString("content"), 
							item.getString("pictures"), 
							item.getInt("commentnum"), 
							item.getInt("likenum"), 
							new Date(item.getLong("createtime")), 
							item.get("updatetime").equals(null) ? new Date() : new Date(item.getLong("updatetime")), 
							item.getBoolean("isdel"), 
							item.getInt("collectnum"),
							item.getString("nickname"),
							item.getInt("isCollected") == 1,
							item.getInt("isLiked") == 1
							);
					if(successCallback != null){
						successCallback.onSuccess(share);
					}
					break;
					default:
					if(failCallback != null){
						failCallback.onFail(obj.getString("message"));
					}
					break;
				}
			} catch (JSONException e) {
				if(failCallback != null){
					failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
				}
				e.printStackTrace();
			}
		}
	}, new NetConnection.FailCallback() {
		
		@Override
		public void onFail() {
			if(failCallback != null){
				failCallback.onFail("网络异常");
			}
		}
	}, "userid",userid,"contentid",contentid,"type","2");
	}
	
	/**
	 * Receives the parsed items in the order of the server's "list" array.
	 */
	public interface GetSharesSuccessCallback{
		void onSuccess(List<SendShare> list);
	}
	
	public interface GetSharesFailCallback{
		void onFail(String errMessage);
	}
	
	public interface DeleteSuccessCallback{
		void onSuccess();
	}
	
	public interface DeleteFailCallback{
		void onFail(String errMessage);
	}
	
	public interface GetShareByShareIdSuccessCallback{
		void onSuccess(Share share);
	}
	
	public interface GetShareSuccessCallback{
		void onSuccess(SendShare share);
	}
	
	public interface GetShareFailCallback{
		void onFail(String errMessage);
	}
}
