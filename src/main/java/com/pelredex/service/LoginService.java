/*
 * Building a LoginService is itself the login call: the constructor posts userid and password
 * straight away, and the object keeps no fields. On result 1 the success callback gets the integer
 * "count" from the reply. Any other result passes the server's "message" to the fail callback.
 */
package com.pelredex.service;

import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import org.json.JSONObject;

/**
 * 登录会话
 *
 */
public class LoginService {
	
	public LoginService(String userId, String password, final SuccessCallback successCallback, final FailCallback failCallback) {
		new NetConnection(Config.url + "/user/userlogin", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							int resultNum = obj.getInt("result");
							switch (resultNum) {
							case 1:
								// 登录成功
								if (successCallback != null) {
									successCallback.onSuccess(obj.getInt("count"));
								}
								break;
							default:
								// 提示异常
								if (failCallback != null) {
									failCallback.onFail(obj.getString("message"));
								}
								break;
							}
						} catch (Exception e) {
							if (failCallback != null) {
								if (e.getLocalizedMessage() != null) {
									failCallback.onFail(e.getLocalizedMessage());
								} else {
									// Used when the exception has no localized message, so the
									// fail callback always gets a non-null text.
									failCallback.onFail("网络请求失败");
								}
							}
						}
					}
			}, new NetConnection.FailCallback() {
					@Override
					public void onFail() {
						if (failCallback != null) {
							failCallback.onFail("网络请求失败");
						}
					}
			}, "userid", userId, "password", password);
		
	}
		
	/**
	 * 异步通知登录情况的接口
	 *
	 */
	public interface SuccessCallback {
		void onSuccess(int count);
	}
	
	

	public interface FailCallback {
		void onFail(String message);
	}
}
