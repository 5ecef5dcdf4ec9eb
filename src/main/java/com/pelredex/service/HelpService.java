/*
 * Client-side wrappers for help posts: listing a page, deleting one, fetching one by id, fetching
 * a user's counts and fetching a content item. Each static method posts its name-value pairs to a
 * path under Config.url through a NetConnection and reports through the callback interfaces
 * declared just above it. A "result" of 1 leads to the success callback, and any other value leads
 * to the fail callback with the server's "message". A network failure passes a fixed text. When a
 * JSONException has no message, the list, lookup and count calls substitute a fixed text, while
 * deleteHelp and getContentById substitute an empty string.
 */
package com.pelredex.service;

import com.pelredex.entity.Help;
import com.pelredex.entity.SendHelp;
import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpService {
	/**
	 * Gets the full page of posts, built from the server's "list" array in the order it arrives.
	 */
	public interface GetHelpsSuccessCallback {
		void onSuccess(List<SendHelp> helpList);
	}
	
	public interface GetHelpsFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 获取求助列表
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param successCallback
	 * @param failCallback
	 */
	public static void GetHelpList(String userId, int pageIndex, int pageSize,
			final GetHelpsSuccessCallback successCallback, final GetHelpsFailCallback failCallback) {
		// The Java parameters start with userId, and the request sends userid, pageindex and
		// pagesize in that order, with both numbers as decimal strings.
		new NetConnection(Config.url + "/help/getHelpList",
			HttpMethod.POST, new NetConnection.SuccessCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						int resultNum = obj.getInt("result");
						switch (resultNum) {
						case 1:
							List<SendHelp> list = new ArrayList<SendHelp>();
							JSONArray array = obj.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								// The arguments are positional and must follow the SendHelp
								// constructor order. Both times are read as epoch milliseconds
								// with no null check, so one item whose time is null or missing
								// throws and fails the whole page, whereas FriendlyService
								// substitutes the current time.
								SendHelp help = new SendHelp(
										item.getString("helpid"), 
										item.getString("helpuserid"), 
										item.getString("title"), 
										item.getString("content"), 
										item.getString("pictures"), 
										item.getInt("commentnum"), 
										item.getInt("likenum"), 
										new Date(item.getLong("createtime")), 
										new Date(item.getLong("updatetime")), 
										item.getBoolean("isdel"), 
										item.getInt("collectnum"),
										item.getString("nickname"),
										item.getBoolean("collected"));
								list.add(help);
							}
							if (successCallback != null) {
								successCallback.onSuccess(list);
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
							// A JSONException without a message is reported with this fixed text
							// rather than null or an empty string.
							failCallback.onFail((e.getMessage() == null ? "异常中断" : e.getMessage()));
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
		}, "userid", userId, "pageindex", pageIndex + "", "pagesize", pageSize + "");
	}
	
	public interface DeleteSuccessCallback {
		void onSuccess();
	}
	
	public interface DeleteFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 删除求助
	 * 
	 * @param helpId
	 * @param successCallback
	 * @param failCallback
	 */
	public static void deleteHelp(String helpId, final DeleteSuccessCallback successCallback,
			final DeleteFailCallback failCallback) {
		// Only the help id is sent; the reply is judged by "result" alone and no data is returned.
		new NetConnection(Config.url + "/help/delHelp", HttpMethod.POST, new NetConnection.SuccessCallback() {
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
		}, "helpid", helpId);
	}

	
	/**
	 * Has no matching fail interface of its own; getHelpByHelpId reports failures through
	 * GetHelpsFailCallback.
	 */
	public interface GetHelpByHelpIdSuccessCallback{
		void onSuccess(Help help);
	}
	
	/**
	 * 根据求助id查找求助
	 * @param helpId
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getHelpByHelpId(String helpId, final GetHelpByHelpIdSuccessCallback successCallback,
			final GetHelpsFailCallback failCallback) {
		new NetConnection(Config.url + "/help/findHelpByHelpId", HttpMethod.POST,
			new NetConnection.SuccessCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						int resultNum = obj.getInt("result");
						switch (resultNum) {
						case 1:
							// The post is nested under "help", and it is built as a Help rather
							// than a SendHelp, so no nickname or collected flag is read.
							JSONObject item = obj.getJSONObject("help");
							Help help = new Help(
									item.getString("helpid"),
									item.getString("helpuserid"),
									item.getString("title"),
									item.getString("content"),
									item.getString("pictures"),
									item.getInt("commentnum"),
									item.getInt("likenum"),
									new Date(item.getLong("createtime")),
									new Date(item.getLong("updatetime")),
									item.getBoolean("isdel"),
									item.getInt("collectnum"));
							if (successCallback != null) {
								successCallback.onSuccess(help);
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
							failCallback.onFail((e.getMessage() == null ? "异常中断" : e.getMessage()));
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
			}, "helpid", helpId);
	}
	
	
	/**
	 * All four values arrive together in one call, so a caller cannot receive some counts without
	 * the others.
	 */
	public interface GetCountSuccessCallback {
		void onSuccess(int shareCount, int friendCount, int helpCount, String remark);
	}
	
	public interface GetCountFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 根据用户id获取分享量
	 * 
	 * @param userId
	 * @param friendId
	 * @param successCallback
	 * @param failCallback
	 */
	public static void getCountByUserid(String userId, String friendId, 
			final GetCountSuccessCallback successCallback, final GetCountFailCallback failCallback) {
		// On result 1 all four fields must be present; if any one is missing the catch fires and
		// the fail callback runs instead of the success callback with partial values.
		new NetConnection(Config.url + "/help/getCountByUserid", HttpMethod.POST,
			new NetConnection.SuccessCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						int resultNum = obj.getInt("result");
						switch (resultNum) {
						case 1:
							int shareCount = obj.getInt("shareCount");
							int friendCount = obj.getInt("friendCount");
							int helpCount = obj.getInt("helpCount");
							String remark = obj.getString("remark");
							if (successCallback != null) {
								successCallback.onSuccess(shareCount, friendCount, helpCount, remark);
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
							failCallback.onFail((e.getMessage() == null ? "异常中断" : e.getMessage()));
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
			}, "userid", userId, "friendid", friendId);
	}
	
	
	public interface GetHelpSuccessCallback {
		void onSuccess(SendHelp help);
	}
	
	public interface GetHelpFailCallback {
		void onFail(String message);
	}
	
	/**
	 * 根据id获取文章内容信息
	 * 
	 * @param userId
	 *            当前登录用户id
	 * @param contentId
	 *            内容id
	 */
	public static void getContentById(String userId, String contentId, final GetHelpSuccessCallback successCallback, 
			final GetHelpFailCallback failCallback) {
		// This call uses a path under /user rather than /help, always sends type "1" after the two
		// ids, and expects the item nested under "content".
		new NetConnection(Config.url + "/user/getContentByContentId", HttpMethod.POST, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							int resultNum = obj.getInt("result");
							switch (resultNum) {
							case 1:
								JSONObject item = obj.getJSONObject("content");
								// The collected flag comes from the integer "isCollected", which
								// is true only when it equals 1, e.g. 1 gives true while 0 or 2
								// give false; GetHelpList reads a boolean "collected" instead.
								SendHelp help = new SendHelp(item.getString("helpid"), item.getString("helpuserid"),
										item.getString("title"), item.getString("content"), item.getString("pictures"), item.getInt("commentnum"),
										item.getInt("likenum"), new Date(item.getLong("createtime")), new Date(item.getLong("updatetime")),
										item.getBoolean("isdel"), item.getInt("collectnum"), item.getString("nickname"), item.getInt("isCollected") == 1);

								if (successCallback != null) {
									successCallback.onSuccess(help);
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
								// Here the fallback is an empty string, not the fixed text used by
								// the list and lookup calls above.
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
				}, "userid", userId, "contentid", contentId, "type", "1");
	}
}
