/*
 * Loads the Help and Share items one user has published, a page at a time, from two POST endpoints
 * under Config.url. Both methods send userid, pageindex and pagesize as string form fields. When
 * result is 1 they parse the reply's list array into entity objects and pass the whole list to the
 * success callback. Other results forward the reply's message, and transport failure sends a fixed
 * string. Each method has its own pair of callback interfaces, and null callbacks are skipped.
 */
package com.pelredex.service;

import com.pelredex.entity.Help;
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

public class MyPublishService {

	/**
	 * Help items need numeric createtime and updatetime values. getLong throws on a JSON null, so
	 * one such item sends the whole page to failCallback with no partial list.
	 */
	public static void getMyPublishHelp(String userid, int pageindex,
			int pagesize, final GetHelpSuccessCallback successCallback,
			final GetHelpFailCallbakc failCallback) {
		String requestUrl = Config.url + "/help/getMyHelpList";
		new NetConnection(requestUrl, HttpMethod.POST,
				new NetConnection.SuccessCallback() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							if (obj.getInt("result") == 1) {

								JSONArray array = obj.getJSONArray("list");
								List<Help> list = new ArrayList<Help>();

								for (int i = 0; i < array.length(); i++) {

									JSONObject item = array.getJSONObject(i);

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

									list.add(help);

								}

								// An empty list array still reaches onSuccess, as an empty list.
								if (successCallback != null) {

									successCallback.onSuccess(list);
								}

							} else {

								if (failCallback != null) {

									failCallback.onFail(obj.getString("message"));
								}

							}
						} catch (JSONException e) {
							if (failCallback != null) {

								failCallback
										.onFail(e.getMessage().isEmpty() ? ""
												: e.getMessage());
							}
							e.printStackTrace();
						}

					}
				}, new NetConnection.FailCallback() {

					@Override
					public void onFail() {
						if (failCallback != null) {

							// This fixed text is not the one MessageService sends for the same
							// kind of failure.
							failCallback.onFail("网络请求失败");
						}

					}
				}, "userid", userid, "pageindex", pageindex + "", "pagesize",
				pagesize + "");

	}

	/**
	 * Follows the same flow as getMyPublishHelp, but a null updatetime is accepted and becomes the
	 * current time. createtime must still be a number.
	 */
	public static void getMyPublishShare(String userid, int pageindex,
			int pagesize, final GetShareSuccessCallback successCallback,
			final GetShareFailCallbakc failCallback) {
		String requestUrl = Config.url + "/share/getMyShareList";
		new NetConnection(requestUrl, HttpMethod.POST,
				new NetConnection.SuccessCallback() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							if (obj.getInt("result") == 1) {

								JSONArray array = obj.getJSONArray("list");
								List<Share> list = new ArrayList<Share>();

								for (int i = 0; i < array.length(); i++) {

									JSONObject item = array.getJSONObject(i);

									// updatetime is read once as an Object so the JSON null case
									// can be tested before getLong, which would throw on it;
									// org.json's NULL equals null.
									Object updatetime = item.get("updatetime");

									Share share = new Share(
											item.getString("shareid"),
											item.getString("shareuserid"),
											item.getString("title"),
											item.getString("content"),
											item.getString("pictures"),
											item.getInt("commentnum"),
											item.getInt("likenum"),
											new Date(item.getLong("createtime")),
											!updatetime.equals(null) ? new Date(
													item.getLong("updatetime"))
													: new Date(),
											item.getBoolean("isdel"),
											item.getInt("collectnum"));

									list.add(share);
								}

								if (successCallback != null) {

									successCallback.onSuccess(list);
								}

							} else {

								if (failCallback != null) {

									failCallback.onFail(obj.getString("message"));
								}

							}
						} catch (JSONException e) {
							if (failCallback != null) {

								failCallback
										.onFail(e.getMessage().isEmpty() ? ""
												: e.getMessage());
							}
							e.printStackTrace();
						}

					}
				}, new NetConnection.FailCallback() {

					@Override
					public void onFail() {

						if (failCallback != null) {
							failCallback.onFail("网络请求失败");
						}

					}
				}, "userid", userid, "pageindex", pageindex + "", "pagesize",
				pagesize + "");
	}

	public interface GetHelpSuccessCallback {

		void onSuccess(List<Help> list);
	}

	public interface GetHelpFailCallbakc {

		void onFail(String message);
	}

	public interface GetShareSuccessCallback {

		void onSuccess(List<Share> list);
	}

	public interface GetShareFailCallbakc {

		void onFail(String message);
	}

}
