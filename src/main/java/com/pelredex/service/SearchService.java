/*
 * Runs a paged search for searchText against /user/search and returns two lists in one call: users
 * from userList and help or share content from list. The reply is parsed only when result is 1.
 * Every field an item needs must be present, since a missing key throws and sends the whole reply
 * to the fail callback. Other results forward the server's message, and parse errors forward the
 * exception message or an empty string. Transport failure sends a fixed string.
 */
package com.pelredex.service;

import com.pelredex.entity.SendHelpShare;
import com.pelredex.entity.User;
import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchService {
	/**
	 * pageindex and pagesize go out as decimal strings; searchText is sent as given.
	 */
	public static void getSearch(String searchText,int pageindex,int pagesize,final GetSearchSuccessCallback successCallback, 
			final GetSearchFailCallback failCallback){
		
		String requestUrl = Config.url + "/user/search";
		new NetConnection(requestUrl, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						JSONArray userArray = obj.getJSONArray("userList");
						JSONArray contentArray = obj.getJSONArray("list");
						
						List<User> userlist = new ArrayList<User>();
						List<SendHelpShare> contentlist = new ArrayList<SendHelpShare>();
						
						for (int i = 0; i < userArray.length(); i++) {
							JSONObject json = userArray.getJSONObject(i);
							// User items fill every constructor field, including role, sex and
							// industry. A JSON null createtime or updatetime becomes the current
							// time instead of failing the parse.
							User user = new User(
									json.getString("userid"),
									json.getString("nickname"),
									json.getString("password"),
									json.getString("company"),
									json.getString("position"),
									json.getString("email"),
									json.getString("picture"),
									json.getInt("role"),
									json.getString("loginip"),
									json.getString("signtxt"),
									json.get("createtime").equals(null) ? new Date()
											: new Date(json.getLong("createtime")),
									json.get("updatetime").equals(null) ? new Date()
											: new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"),
									json.getString("mobile"),
									json.getBoolean("sex"),
									json.getString("district"),
									json.getInt("industry"));
							userlist.add(user);
						}
						
						for (int j = 0; j < contentArray.length(); j++) {
							JSONObject json = contentArray.getJSONObject(j);
							// Each content item keeps the reply's type integer next to its counts
							// and dates, and the dates follow the same null-to-now rule as users.
							SendHelpShare content = new SendHelpShare(
									json.getString("contentid"),
									json.getString("contentuserid"),
									json.getString("nickname"),
									json.getString("title"),
									json.getString("content"),
									json.getString("pictures"),
									json.getInt("commentnum"),
									json.getInt("likenum"),
									json.get("createtime").equals(null) ? new Date()
											: new Date(json.getLong("createtime")),
									json.get("updatetime").equals(null) ? new Date()
											: new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"),
									json.getInt("collectnum"),
									json.getInt("type"));
							contentlist.add(content);
						}
						
						
						// Both lists are delivered together even when either one is empty.
						if(successCallback!=null){
							successCallback.onSuccess(userlist, contentlist);
						}
						break;
					default:
						if(failCallback!=null){
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if(failCallback!=null){
						failCallback.onFail(e.getMessage()==null?"":e.getMessage());
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback!=null){
					failCallback.onFail("网络异常");
				}
			}
		}, "searchText", searchText,"pageindex",pageindex+"","pagesize",pagesize+"");
	}
	
	public interface GetSearchSuccessCallback{
		void onSuccess(List<User> userList, List<SendHelpShare> contentList);
	}
	
	public interface GetSearchFailCallback{
		void onFail(String message);
	}
}
