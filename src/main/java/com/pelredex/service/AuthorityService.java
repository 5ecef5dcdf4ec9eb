/*
 * Sends a POST to the updateAuthority endpoint with the user id and power value, then turns the
 * JSON reply into one of two optional callbacks.
 */
package com.pelredex.service;

import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限服务类
 * 
 *
 */
public class AuthorityService {
	
	/**
	 * 更新权限
	 * @param userid
	 * @param power
	 * @param successCallback
	 * @param failCallback
	 */
	public static void updateAuthority(String userid,String power,final SuccessCallback successCallback, final FailCallback failCallback) {
		String url = Config.url + "/authority/updateAuthority";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Only a "result" of 1 counts as success. Any other value passes the server's
					// "message" to failCallback, and a body that is not JSON or lacks these keys
					// ends in the catch below.
					if (obj.getInt("result") == 1) {
						if (successCallback != null) {
							successCallback.onSuccess();
						}
					} else {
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
		}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					// Transport failures carry a fixed text instead of server text.
					failCallback.onFail("网络异常");
				}
			}
		}, "userid", userid, "power", power);

	}

	public interface SuccessCallback {
		void onSuccess();
	}

	public interface FailCallback {
		void onFail(String msg);
	}
}
