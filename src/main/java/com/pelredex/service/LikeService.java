/*
 * Posts a like or unlike request for a user and a parent item, with the type number sent as a
 * decimal string. An if/else on "result" replaces the switch used elsewhere and gives the same
 * outcome: 1 calls success, any other value passes "message" to the fail callback, a parse error
 * passes its text or an empty string, and a network failure passes a fixed text.
 */
package com.pelredex.service;

import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于赞的操作
 *
 */
public class LikeService {
	
	public interface UpdateLikeSuccessCallback {
		void onSuccess();
	}
	
	public interface UpdateLikeFailCallbcak {
		void onFail(String message);
	}
	
	/**
	 * 赞或取消赞
	 */
	public static void updateLike(String userid, String parentid, int type, final UpdateLikeSuccessCallback successCallback, 
			final UpdateLikeFailCallbcak failCallbcak) {
		// The server decides whether this adds or removes a like; the call itself only reports
		// whether "result" was 1.
		new NetConnection(Config.url + "/like/updateLike", 
			HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultNum = obj.getInt("result");
					if (resultNum == 1) {
						if (successCallback != null) {
							successCallback.onSuccess();
						}
					} else {
						if (failCallbcak != null) {
							failCallbcak.onFail(obj.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (failCallbcak != null) {
						failCallbcak.onFail((e.getMessage() == null ? "" : e.getMessage()));
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {
			@Override
			public void onFail() {
				if (failCallbcak != null) {
					failCallbcak.onFail("网络异常");
				}
			}
		}, "userid", userid, "parentid", parentid, "type", type + "");
	}	
}
