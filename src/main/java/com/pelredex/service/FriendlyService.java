/*
 * Client-side wrappers for the follow endpoints, each a static method that posts its parameters to
 * one path under Config.url through a NetConnection and answers through its own pair of nested
 * callback interfaces. Every response is parsed as JSON. A "result" of 1 counts as success. Any
 * other value passes the server's "message" to the fail callback, a JSONException passes its own
 * message or an empty string, and a network failure passes a fixed text. Either callback may be
 * null and is then skipped, and no state is kept between calls.
 */
package com.pelredex.service;

import com.pelredex.entity.SendFriendly;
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
 * 关注与被关注的服务类
 *
 */
public class FriendlyService {
	
	/**
	 * Receives the whole parsed page at once; an empty "list" array from the server still arrives
	 * here as an empty list, not as a failure.
	 */
	public interface GetAttentionSuccessCallback {
		void onSuccess(List<SendFriendly> attentionList);
	}
	
	public interface GetAttentionFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 获取分页我关注的
	 * @param userid
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getAttentionList(int pageindex, int pagesize, String userid, final GetAttentionSuccessCallback successCallback, final GetAttentionFailCallback failCallback) {
		// The trailing arguments alternate parameter names and values, so numbers are turned into
		// decimal strings first, e.g. pageindex 2 is sent as "2"; how pages are counted is left to
		// the server.
		new NetConnection(Config.url + "/friendly/getMyAttentionList", HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// getInt throws JSONException when "result" is missing or not numeric, so such
					// a response skips both switch branches and reaches the catch below.
					int resultNum = obj.getInt("result");
					switch (resultNum) {
					case 1:
						// 初始化数据
						JSONArray array = obj.getJSONArray("list");
						// The list is filled completely before the success callback runs, so the
						// caller never sees a half-built page.
						List<SendFriendly> list = new ArrayList<SendFriendly>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							
							// The arguments are positional and must follow the SendFriendly
							// constructor order. A null or missing date reads as now; any other
							// missing or mistyped field in any item throws, so one bad entry
							// fails the whole page and no partial list is delivered.
							SendFriendly attention = new SendFriendly(json.getInt("id"), 
									json.getString("userid"), 
									json.getString("friendid"), 
									(json.isNull("createtime") ? new Date() : new Date(json.getLong("createtime"))), 
									(json.isNull("updatetime") ? new Date() : new Date(json.getLong("updatetime"))), 
									json.getBoolean("isdel"), 
									json.getString("nickname"), 
									json.getString("picture"),
									json.getString("signtxt"));
							list.add(attention);
						}
						// The null check lets a caller that does not care about the outcome pass
						// null here.
						if (successCallback != null) {
							successCallback.onSuccess(list);
						}
						break;
					default:
						// 提示异常
						if (failCallback != null) {
							// If a failing response carries no "message", getString throws and the
							// catch reports that exception's text instead of the server's.
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						// Falls back to an empty string so the fail callback is never handed null,
						// even for an exception without a message.
						failCallback.onFail((e.getMessage() == null ? "" : e.getMessage()));
					}
					// The stack trace is printed only for parse errors; failures reported by the
					// server in "result" are passed on without it.
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {
			@Override
			public void onFail() {
				if (failCallback != null) {
					// The network layer's fail hook carries no detail, so every transport error is
					// reported with this same fixed text.
					failCallback.onFail("网络异常");
				}
			}
		}, "pageindex", pageindex + "", "pagesize", pagesize + "", "userid", userid);
	}
	
	
	public interface GetFriendCountSuccessCallback {
		void onSuccess(int count);
	}
	
	public interface GetFriendCountFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 根据userid和friendid获取关注数量
	 */
	public static void getFriendCountByUserid(String userid, String friendid, final GetFriendCountSuccessCallback successCallback, final GetFriendCountFailCallback failCallback) {
		// Sends both ids and on success delivers the integer "count"; if "count" is absent the
		// catch reports the JSONException, so success never carries a default value.
		new NetConnection(Config.url + "/friendly/getCountByUseridAndFriendid", HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultNum = obj.getInt("result");
					switch (resultNum) {
					case 1:
						// 初始化数据
						int count = obj.getInt("count");
						if (successCallback != null) {
							successCallback.onSuccess(count);
						}
						break;
					default:
						// 提示异常
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail((e.getMessage() == null ? "" : e.getMessage()));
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
		}, "userid", userid, "friendid", friendid);
	}
	
	public interface AddFriendlySuccessCallback {
		void onSuccess();
	}
	
	public interface AddFriendlyFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 添加关注
	 */
	public static void addFriendly(String userid, String friendid, final AddFriendlySuccessCallback successCallback, final AddFriendlyFailCallback failCallback) {
		// Only the result code is checked here; the success callback takes no data, so the caller
		// must refresh any follow state itself.
		new NetConnection(Config.url + "/friendly/addFriendly", HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultNum = obj.getInt("result");
					switch (resultNum) {
					case 1:
						if (successCallback != null) {
							successCallback.onSuccess();
						}
						break;
					default:
						// 提示异常
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail((e.getMessage() == null ? "" : e.getMessage()));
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
		}, "userid", userid, "friendid", friendid);
	}
	
	public interface RemoveFriendlySuccessCallback {
		void onSuccess();
	}
	
	public interface RemoveFriendlyFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 删除关注
	 */
	public static void removeFriendly(String userid, String friendid, final RemoveFriendlySuccessCallback successCallback, final RemoveFriendlyFailCallback failCallback) {
		// Posts the same userid and friendid pair as addFriendly to the delete path and handles
		// the reply the same way.
		new NetConnection(Config.url + "/friendly/delFriendly", HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultNum = obj.getInt("result");
					switch (resultNum) {
					case 1:
						if (successCallback != null) {
							successCallback.onSuccess();
						}
						break;
					default:
						// 提示异常
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail((e.getMessage() == null ? "" : e.getMessage()));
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
		}, "userid", userid, "friendid", friendid);
	}
	
	
	public interface UpdateSuccessCallback {
		void onSuccess();
	}
	
	public interface UpdateFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 修改好友备注
	 */
	public static void updateRemark(String userid, String friendid, String remark, final UpdateSuccessCallback successCallback, final UpdateFailCallback failCallback) {
		// Adds the remark as a third name-value pair after the two ids; success again depends only
		// on "result".
		new NetConnection(Config.url + "/friendly/updateRemark", HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultNum = obj.getInt("result");
					switch (resultNum) {
					case 1:
						if (successCallback != null) {
							successCallback.onSuccess();
						}
						break;
					default:
						// 提示异常
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail((e.getMessage() == null ? "" : e.getMessage()));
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
		}, "userid", userid, "friendid", friendid, "remark", remark);
	}
}
