/*
 * Wraps three POST endpoints for a user's collected items: a paged list, adding one and removing
 * one. Each builds its URL from Config.url, passes form parameters to NetConnection as alternating
 * name/value arguments, and parses the JSON reply in the success handler. A "result" of 1 leads to
 * the caller's success callback. Any other value or a JSON error leads to the fail callback, and
 * NetConnection's own failure is reported with a fixed network-error text. Every callback is
 * optional and skipped when null.
 */
package com.pelredex.service;

import com.pelredex.entity.SendCollect;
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
 * 收藏服务类
 * 
 *
 */
public class CollectService {

	/**
	 * 根据用户id和收藏分页信息获取用户收藏列表
	 * @param userid
	 * @param pageindex
	 * @param pagesize
	 * @param type
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getCollectList(String userid, int pageindex, int pagesize, int type,
			final GetCollectSuccessCallback successCallback, final GetCollectFailCallback failCallback) {
		// The page is chosen by pageindex and pagesize and filtered by type, all sent as decimal
		// strings.
		String url = Config.url + "/collect/getCollectList";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Only result 1 builds the list; every other code falls to the default branch
					// with the server's message.
					switch (obj.getInt("result")) {
					case 1:// 请求成功
						JSONArray list = obj.getJSONArray("list");
						List<SendCollect> collects = new ArrayList<SendCollect>();
						// An empty "list" array still reaches onSuccess, with an empty list.
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.getJSONObject(i);
							// Sixteen fields go to the SendCollect constructor by position. One
							// missing or mistyped key in any item throws, so the whole page goes
							// to failCallback instead of being partly delivered.
							SendCollect collect = new SendCollect(item.getInt("id"), item.getString("userid"),
									item.getString("contentid"),
									item.get("createtime").equals(null) ? new Date() : new Date(item.getLong("createtime")),
									item.get("updatetime").equals(null) ? new Date() : new Date(item.getLong("updatetime")),
									item.getBoolean("isdel"), item.getInt("type"), item.getString("contentuserid"),
									item.getString("title"), item.getString("content"), item.getString("pictures"),
									item.getInt("commentnum"), item.getInt("likenum"), item.getInt("collectnum"),
									item.getString("nickname"),item.getBoolean("collected"));
							collects.add(collect);
						}
						if (successCallback != null) {
							successCallback.onSuccess(collects);
						}
						break;
					default:// 请求失败
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getMessage().equals(null) ? "" : e.getMessage());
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
		}, "userid", userid, "pageindex", String.valueOf(pageindex), "pagesize", String.valueOf(pagesize), "type",
				String.valueOf(type));
	}

	/**
	 * 添加用户收藏
	 * @param userid
	 * @param contentid
	 * @param type
	 * @param successCallback
	 * @param failCallback
	 */
	public static void addCollect(String userid, String contentid, int type, final CollectSuccessCallback successCallback,
			final CollectFailCallback failCallback) {
		String url = Config.url + "/collect/addCollect";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj.getInt("result") == 1) {
						if (successCallback != null) {
							successCallback.onSuceess();
						}
					} else {
						if (failCallback != null)
							failCallback.onFail(obj.getString("message"));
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
		}, "userid", userid, "contentid", contentid, "type", String.valueOf(type));

	}

	/**
	 * 取消用户收藏
	 * @param userid
	 * @param contentid
	 * @param type
	 * @param successCallback
	 * @param failCallback
	 */
	public static void delCollect(String userid, String contentid, int type, final CollectSuccessCallback successCallback,
			final CollectFailCallback failCallback) {
		// Same parameters and reply handling as addCollect; only the endpoint path differs.
		String url = Config.url + "/collect/delCollect";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj.getInt("result") == 1) {
						if (successCallback != null) {
							successCallback.onSuceess();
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
		}, "userid", userid, "contentid", contentid, "type", String.valueOf(type));

	}

	/**
	 * Adding and deleting report success without data, so this callback takes no arguments.
	 */
	public interface CollectSuccessCallback {
		void onSuceess();
	}

	public interface CollectFailCallback {
		void onFail(String msg);
	}

	/**
	 * Receives the parsed page in server order, as built by getCollectList.
	 */
	public interface GetCollectSuccessCallback {
		void onSuccess(List<SendCollect> collects);
	}

	public interface GetCollectFailCallback {
		void onFail(String msg);
	}
}
