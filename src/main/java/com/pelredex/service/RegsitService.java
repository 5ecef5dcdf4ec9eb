/*
 * Sends a registration of userid, password and code to /user/addUser as soon as the constructor
 * runs, so creating the object is the request and the instance holds no state. A result of 1
 * passes the server's message to SuccessCallback, and any other result passes it to FailCallback.
 * Network failure sends a fixed string.
 */
package com.pelredex.service;

import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class RegsitService {

	public RegsitService(String userid,
			String password,
			String code,
			final SuccessCallback successCallback,
			final FailCallback failCallback) {
		String requestUrl = Config.url+"/user/addUser";
		new NetConnection(requestUrl, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);

					if(obj.getInt("result")==1){
						if(successCallback!=null){
							successCallback.onSuccess(obj.getString("message"));	
						}							
						
					}else{
						if(failCallback!=null){
							
							failCallback.onFail(obj.getString("message"));	
						}							
						
					}

				} catch (JSONException e) {
					if(failCallback!=null){
						
						// The localized exception message is passed as it is, with no empty-string
						// substitute, so it may be null.
						failCallback.onFail(e.getLocalizedMessage());	
					}						
					e.printStackTrace();
				} 

			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback!=null){
					
					failCallback.onFail("网络请求失败");	
				}					
			}
		}, "userid", userid,"password", password, "code", code);
	}
	
	public interface SuccessCallback{
		void onSuccess(String message);
	}
	
	public interface FailCallback{
		void onFail(String message);
	}
}
