/*
 * Changes a password by POSTing the old and new values to the changePassword endpoint. The request
 * is sent from the constructor, so creating an instance is the call, and the reply's message goes
 * to whichever callback matches its result.
 */
package com.pelredex.service;

import android.util.Log;

import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码服务类
 * 
 *
 */
public class CorrectPasswordService {

	/**
	 * phoneNum is sent as the "userid" form field.
	 */
	public CorrectPasswordService(String oldpassword, String newpassword, String phoneNum,
			final SuccessCallback successCallback, final FailCallback failCallback) {
		String url = Config.url + "/user/changePassword";
		new NetConnection(url, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Logs the whole parsed reply under the tag "iep" before it is checked.
					Log.i("iep", obj.toString());
					if (obj.getInt("result") == 1) {
						if (successCallback != null) {
							successCallback.onSuccess(obj.getString("message"));
						}
					} else {
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getLocalizedMessage());
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					// Transport failures report a fixed text rather than a server message.
					failCallback.onFail("网络请求失败");
				}
			}
		}, "userid", phoneNum, "oldpassword", oldpassword, "newpassword", newpassword);
	}

	public interface SuccessCallback {
		void onSuccess(String msg);
	}

	public interface FailCallback {
		void onFail(String msg);
	}
}
