/*
 * Wraps three message endpoints under Config.url: fetching the like and comment notices sent to a
 * user, marking messages read, and paging a list of SendMessage records. Each static method builds
 * a POST NetConnection with two anonymous handlers. The success handler parses the JSON reply and
 * the fail handler covers transport failure. Form fields follow the callbacks as alternating name
 * and value strings. A reply whose result field is 1 is parsed and passed to the success callback.
 * Any other result forwards the server's message field, and a JSONException forwards its message,
 * both to the shared MessageFailCallback; a null callback is skipped.
 */
package com.pelredex.service;

import com.pelredex.entity.Message;
import com.pelredex.entity.SendMessage;
import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

	/**
	 * Fetches the notices addressed to touserid. The reply's counts are read from commentCount and
	 * likeCount, not counted from the arrays, and are handed over next to the lists they describe.
	 */
	public static void getMessage(String touserid,
			final GetMessageSuccessCallback successCallback,
			final MessageFailCallback failCallback) {

		String requestUrl = Config.url + "/message/getMessageListByTouserid";
		new NetConnection(requestUrl, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						int commentCount = obj.getInt("commentCount");
						int likeCount = obj.getInt("likeCount");
						
						JSONArray commentArray = obj.getJSONArray("commentList");
						JSONArray likeArray = obj.getJSONArray("likeList");
						
						List<Message> commentlist = new ArrayList<Message>();
						List<Message> likelist = new ArrayList<Message>();

						for (int i = 0; i < commentArray.length(); i++) {
							JSONObject json = commentArray.getJSONObject(i);
							// A JSON null createtime or updatetime becomes the current time,
							// because org.json's NULL equals null. A missing key makes get throw,
							// so the whole reply goes to failCallback rather than that one item
							// being skipped.
							Message message = new Message(
									json.getInt("id"),
									json.getString("userid"),
									json.getString("touserid"),
									json.getInt("type"),
									json.getString("parentid"),
									json.getBoolean("isread"),
									json.get("createtime").equals(null) ? new Date()
											: new Date(json.getLong("createtime")),
									json.get("updatetime").equals(null) ? new Date()
											: new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"),
									json.getString("commentid"));
							commentlist.add(message);
						}

						// Like notices use the same field layout as comments, commentid included,
						// and follow the same null-time rule.
						for (int j = 0; j < likeArray.length(); j++) {
							JSONObject json = likeArray.getJSONObject(j);
							Message message = new Message(
									json.getInt("id"),
									json.getString("userid"),
									json.getString("touserid"),
									json.getInt("type"),
									json.getString("parentid"),
									json.getBoolean("isread"),
									json.get("createtime").equals(null) ? new Date()
											: new Date(json.getLong("createtime")),
									json.get("updatetime").equals(null) ? new Date()
											: new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"),
									json.getString("commentid"));
							likelist.add(message);
						}

						if (successCallback != null) {
							successCallback.onSuccess(likeCount,likelist,commentCount,commentlist);
						}

						break;
					default:
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						// A null exception message is turned into an empty string, so listeners
						// get a non-null message on parse errors.
						failCallback.onFail(e.getMessage() == null ? ""
								: e.getMessage());
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {

			@Override
			public void onFail() {
				if (failCallback != null) {
					// NetConnection's failure hook carries no detail, so a fixed message string is
					// sent instead.
					failCallback.onFail("网络异常");
				}
			}
		}, "touserid", touserid);
	}
	
	/**
	 * Marks messages read for userid; ids is sent exactly as given. Success carries no data, only
	 * the fact that result was 1.
	 */
	public static void readMessage(String userid,String ids,
			final ReadMessageSuccessCallback successCallback,
			final MessageFailCallback failCallback){

		String requestUrl = Config.url + "/message/readMessage";
		new NetConnection(requestUrl, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						if (successCallback != null) {
							successCallback.onSuccess();
						}
						break;
					// As the last branch, default needs no break.
					default:
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getMessage() == null ? ""
								: e.getMessage());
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
		}, "userid",userid,"ids",ids);
	}
	
	/**
	 * Pages SendMessage records for touserid, filtered by type. The integer arguments become form
	 * strings through +"", for example pageindex 2 is sent as "2". Each item adds nickname, title,
	 * picture and content to the message fields and keeps the same null-time rule as getMessage.
	 */
	public static void getSendMessage(String touserid, int type,int pageindex,int pagesize,final GetSendMessageSuccessCallback successCallback,
			final MessageFailCallback failCallback){
		String requestUrl = Config.url + "/message/getSendMessageList";
		new NetConnection(requestUrl, HttpMethod.POST, new NetConnection.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						JSONArray array = obj.getJSONArray("list");
						
						List<SendMessage> list = new ArrayList<SendMessage>();
						
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							SendMessage message = new SendMessage(
									json.getInt("id"),
									json.getString("userid"),
									json.getString("touserid"),
									json.getInt("type"),
									json.getString("parentid"),
									json.getBoolean("isread"),
									json.get("createtime").equals(null) ? new Date()
											: new Date(json.getLong("createtime")),
									json.get("updatetime").equals(null) ? new Date()
											: new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"),
									json.getString("commentid"),
									json.getString("nickname"),
									json.getString("title"),
									json.getString("picture"),
									json.getString("content"));
							list.add(message);
						}

						if (successCallback != null) {
							successCallback.onSuccess(list);
						}

						break;
					default:
						if (failCallback != null) {
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if (failCallback != null) {
						failCallback.onFail(e.getMessage() == null ? ""
								: e.getMessage());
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
		}, "touserid", touserid,"type",type+"","pageindex",pageindex+"","pagesize",pagesize+"");
	}
	
	// ---------------------------Callback---------------------------
	
	public interface GetMessageSuccessCallback{
		/**
		 * Each count comes before its list, and likes come before comments, the reverse of the
		 * order getMessage parses them in.
		 */
		void onSuccess(int likeNum, List<Message> likelist,int commentNum, List<Message> commentlist);
	}
	
	public interface ReadMessageSuccessCallback{
		void onSuccess();
	}
	
	public interface GetSendMessageSuccessCallback{
		void onSuccess(List<SendMessage> list);
	}
	
	public interface MessageFailCallback{
		void onFail(String message);
	}
}
