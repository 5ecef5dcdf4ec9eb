/*
 * Talks to four comment endpoints over POST: a paged comment list under a parent, a hot-comment
 * list, an author list, and publishing a new comment. The three list methods decode each reply the
 * same way, building SendComment objects from the "list" array and handing them to a shared
 * GetCommentSuccessCallback together with a count. Publishing returns the server's message text
 * instead. In every method a "result" of 1 selects the success path, while other values and JSON
 * errors go to the fail callback. NetConnection failures use a fixed network-error text, and null
 * callbacks are skipped.
 */
package com.pelredex.service;

import com.pelredex.entity.SendComment;
import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论服务类
 * 
 *
 */
public class CommentService {

	/**
	 * 评论分页，传入一个parentId和分页信息
	 * @param userid
	 * @param parentid
	 * @param pageindex
	 * @param pagesize
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getCommentList(String userid, String parentid, int pageindex, int pagesize,
			final GetCommentSuccessCallback successCallback, final GetCommentFailCallback failCallback) {
		// Unlike the other two list calls, this one sends paging fields and reads a total from the
		// reply.
		String url = Config.url + "/comment/getCommetListByParentid";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj.getInt("result") == 1) {
						JSONArray array = obj.getJSONArray("list");
						List<SendComment> comments = new ArrayList<SendComment>();
						// Items keep server order; an empty array yields an empty list that is
						// still passed to onScuccess.
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							// Seventeen values go to the SendComment constructor by position, so
							// any change there must be mirrored here and in the two identical
							// blocks below. A missing or mistyped key throws, and the whole reply
							// then goes to failCallback.
							SendComment comment = new SendComment(json.getString("commentid"), json.getString("commentuserid"),
									json.getString("commentnickname"), json.getString("parentid"), json.getInt("type"),
									json.getString("content"), json.getInt("commentnum"), json.getInt("likenum"),
									json.isNull("createtime") ? new Date() : new Date(json.getLong("createtime")),
									json.isNull("updatetime") ? new Date() : new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"), json.getBoolean("isread"), json.getString("touserid"),
									json.getBoolean("isauthor"), json.getString("nickname"), json.getString("picture"),json.getBoolean("liked"));
							comments.add(comment);
						}
						if (successCallback != null) {
							// count is read from the reply rather than from the list, so it may
							// differ from comments.size(); for example, a 10-item page with count
							// 37 passes 37.
							successCallback.onScuccess(comments, obj.getInt("count"));
						}
					} else {
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}

					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
					e.printStackTrace();
				}

			}
		}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					failCallback.onFail("网络异常");
				}
			}
		}, "parentid", parentid, "userid", userid, "pageindex", String.valueOf(pageindex), "pagesize",
				String.valueOf(pagesize));
	}
	
	/**
	 * 获取热门评论列表，只要传一个parentid
	 * @param userid
	 * @param parentid
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getHotCommentList(String userid,String parentid,final GetCommentSuccessCallback successCallback, final GetCommentFailCallback failCallback){
		// Takes no paging fields; the whole returned list is delivered at once.
		String url = Config.url + "/comment/getHotComment";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj.getInt("result") == 1) {
						JSONArray array = obj.getJSONArray("list");
						List<SendComment> comments = new ArrayList<SendComment>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							SendComment comment = new SendComment(json.getString("commentid"), json.getString("commentuserid"),
									json.getString("commentnickname"), json.getString("parentid"), json.getInt("type"),
									json.getString("content"), json.getInt("commentnum"), json.getInt("likenum"),
									json.isNull("createtime") ? new Date() : new Date(json.getLong("createtime")),
									json.isNull("updatetime") ? new Date() : new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"), json.getBoolean("isread"), json.getString("touserid"),
									json.getBoolean("isauthor"), json.getString("nickname"), json.getString("picture"),json.getBoolean("liked"));
							comments.add(comment);
						}
						if (successCallback != null) {
							// This reply is not read for a total, so count is just the number of
							// items parsed; for example, 5 items pass 5.
							successCallback.onScuccess(comments, comments.size());
						}
					} else {
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}

					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
					e.printStackTrace();
				}

			}
		}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					failCallback.onFail("网络异常");
				}
			}
		}, "parentid", parentid, "userid", userid);
	}
	
	/**
	 * 获得博主列表，只要传入一个parentid即可
	 * @param userid
	 * @param parentid
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getAuthorList(String userid,String parentid,final GetCommentSuccessCallback successCallback, final GetCommentFailCallback failCallback){
		// Same request shape and parsing as getHotCommentList, against the author-list endpoint.
		String url = Config.url + "/comment/getAuthorList";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj.getInt("result") == 1) {
						JSONArray array = obj.getJSONArray("list");
						List<SendComment> comments = new ArrayList<SendComment>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							SendComment comment = new SendComment(json.getString("commentid"), json.getString("commentuserid"),
									json.getString("commentnickname"), json.getString("parentid"), json.getInt("type"),
									json.getString("content"), json.getInt("commentnum"), json.getInt("likenum"),
									json.isNull("createtime") ? new Date() : new Date(json.getLong("createtime")),
									json.isNull("updatetime") ? new Date() : new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"), json.getBoolean("isread"), json.getString("touserid"),
									json.getBoolean("isauthor"), json.getString("nickname"), json.getString("picture"),json.getBoolean("liked"));
							comments.add(comment);
						}
						if (successCallback != null) {
							// Here too the count equals the parsed list size.
							successCallback.onScuccess(comments, comments.size());
						}
					} else {
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}

					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
					e.printStackTrace();
				}

			}
		}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					failCallback.onFail("网络异常");
				}
			}
		}, "parentid", parentid, "userid", userid);
	}
	
	/**
	 * 发布评论
	 * @param commentuserid
	 * @param parentid
	 * @param type
	 * @param content
	 * @param touserid
	 * @param isauthor
	 * @param successCallback
	 * @param failCallback
	 */
	public static void publishComment(String commentuserid,String parentid,int type,String content,String touserid,String isauthor, final PublishCommentSuccessCallback successCallback,
			final PublishCommentFailCallback failCallback){
		// All fields are sent as strings, with type converted from int and isauthor passed through
		// as given.
		String url = Config.url + "/comment/addComment";
		new NetConnection(url,HttpMethod.POST,new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Only result 1 is success. Both branches read the reply's "message", so a
					// reply without that key lands in the catch even when result is 1.
					switch (obj.getInt("result")) {
					case 1:// 请求成功
						if(successCallback!=null){
							successCallback.onSuccess(obj.getString("message"));
						}
						break;
					default:// 请求失败
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (failCallback != null)
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					e.printStackTrace();
				}
				
			}
		},new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if (failCallback != null) {
					failCallback.onFail("网络异常");
				}
			}
		},"commentuserid",commentuserid,"parentid",parentid,"type",String.valueOf(type),"content",content,"touserid",touserid,"isauthor",isauthor);
	}

	/**
	 * count is the server total for getCommentList and the list size for the hot and author calls.
	 */
	public interface GetCommentSuccessCallback {
		void onScuccess(List<SendComment> comments, int count);
	}

	public interface GetCommentFailCallback {
		void onFail(String msg);
	}
	
	/**
	 * Gets the server's message text on success, unlike the list callbacks.
	 */
	public interface PublishCommentSuccessCallback{
		void onSuccess(String msg);
	}
	
	public interface PublishCommentFailCallback{
		void onFail(String msg);
	}

}
