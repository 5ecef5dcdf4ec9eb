/*
 * Wraps user-account server calls as static methods that post name/value parameters through
 * NetConnection to paths under Config.url. The calls cover reading and updating a profile,
 * fetching the industry list and another user's profile, posting a mobile number, posting a code
 * with a password, and posting advice text. Each success handler parses the JSON reply and
 * compares "result" with 1. On 1 it builds an entity or passes a message or bare signal to the
 * success callback; otherwise it forwards the server's "message". Parse errors become a non-null
 * message for the fail callback, and transport failures yield a fixed text.
 */
package com.pelredex.service;

import android.util.Log;

import com.pelredex.entity.AuthorityUser;
import com.pelredex.entity.Industry;
import com.pelredex.entity.User;
import com.pelredex.net.HttpMethod;
import com.pelredex.net.NetConnection;
import com.pelredex.utils.Config;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoService {

	/**
	 * Every user field is required. A missing key, or a value that cannot be converted, sends the
	 * request to failCallback instead of yielding a partial User. createtime and updatetime must
	 * be numeric epoch milliseconds, because unlike getOtherUserByUserid there is no JSON-null
	 * fallback.
	 */
	public static void getUserInfo(String userid,final GetSuccessCallback successCallback,
									final GetFailCallback failCallback){
		new NetConnection(Config.url + "/user/findUserByUserId", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject msg = new JSONObject(result);
					if(msg.getInt("result") == 1){
						JSONObject json = msg.getJSONObject("user");
						if(successCallback != null){
							// The User is only built when a success callback exists, so with a
							// null callback a malformed user object never reaches failCallback.
							successCallback.onSuccess(new User(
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
									new Date(json.getLong("createtime")), 
									new Date(json.getLong("updatetime")),
									json.getBoolean("isdel"), 
									json.getString("mobile"), 
									json.getBoolean("sex"), 
									json.getString("district"), 
									json.getInt("industry")
									));
						}
					}else{
						if(failCallback != null){
							failCallback.onFail(msg.getString("message"));
						}
					}
				} catch (JSONException e) {
					// getLocalizedMessage may return null; it is replaced with an empty string so
					// callers never see null.
					String errmsg = e.getLocalizedMessage();
					if(errmsg == null){
						errmsg = "";
					}
					if(failCallback != null){
						failCallback.onFail(errmsg);
					}
					
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				// Transport failure carries no detail, so a fixed request-failed text is reported.
				if(failCallback != null){
					failCallback.onFail("网络请求失败");
				}
			}
		}, "userid", userid);
	}
	
	/**
	 * user must be non-null, since its fields are read before the request is built.
	 */
	public static void UpdateUserInfo(User user,final UpdateSuccessCallback successCallback,
										final UpdateFailCallback failCallback){
		// A true sex value is sent as "0" and false as "1".
		String sex = user.getSex() ? "0" : "1"; 
		// industry is sent as its decimal string, so 12 becomes "12". The other fields go out
		// exactly as the getters return them.
		new NetConnection(Config.url + "/user/updateInfomation", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject msg = new JSONObject(result);
					if(msg.getInt("result") == 1){
						if(successCallback != null){
							// On success the server's message, not an entity, is handed back.
							successCallback.onSuccess(msg.getString("message"));
						}
					}else{
						if(failCallback != null){
							failCallback.onFail(msg.getString("message"));
						}
					}
				} catch (Exception e) {
					String errmsg = e.getLocalizedMessage();
					if(errmsg == null){
						errmsg = "";
					}
					if(failCallback != null){
						failCallback.onFail(errmsg);
					}
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail("网络请求失败");
				}
			}
		}, "userid",user.getUserid(),
		   "nickname",user.getNickname(),
		   "company",user.getCompany(),
		   "position",user.getPosition(),
		   "mobile",user.getMobile(),
		   "email",user.getEmail(),
		   "sex",sex,
		   "district",user.getDistrict(),
		   "industry",user.getIndustry()+"",
		   "signtxt",user.getSigntxt()
		   );
	}
	
	/**
	 * The request takes no parameters, so no name/value pairs follow the callbacks.
	 */
	public static void GetIndustryList(final GetIndustrySuccessCallback successCallback,
			final GetIndustryFailCallback failCallback){
		
		new NetConnection(Config.url + "/industry/getIndustryList", 
				HttpMethod.POST, new NetConnection.SuccessCallback() {
					
					@Override
					public void onSuccess(String result) {
						// Logs the raw response under tag "iep" before parsing it.
						Log.i("iep","GetIndustryList:result=" +result);
						try {
							JSONObject obj = new JSONObject(result);
							if(obj.getInt("result") == 1){
								JSONArray array = obj.getJSONArray("list");
								// Keyed by id, so an id that appears twice keeps the later entry.
								// An empty list still reaches successCallback as an empty map.
								Map<Integer,Industry> map = new HashMap<Integer, Industry>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									// type is read as a boolean and parentid as an int. Since the
									// result is a HashMap, iterating it does not follow the
									// server's order.
									map.put(item.getInt("id"), new Industry(item.getInt("id"),item.getString("name"),item.getBoolean("type"),item.getInt("parentid")));
								}
								if(successCallback != null){
									successCallback.onSuccess(map);
								}
							} else {
								if(failCallback != null){
									failCallback.onFail(obj.getString("message"));
								}
							}
						} catch (JSONException e) {
							String msg = e.getMessage();
							if(msg == null){
								msg = "";
							}
							if(failCallback != null){
								failCallback.onFail(msg);
							}
						}
					}
				}, new NetConnection.FailCallback() {
					
					@Override
					public void onFail() {
						if(failCallback != null){
							failCallback.onFail("网络请求失败");
						}
					}
				});
	}
	
	/**
	 * Errors reuse GetFailCallback, the same interface getUserInfo reports through.
	 */
	public static void getOtherUserByUserid(String userid,final GetOtherUserSuccessCallback successCallback,
												 final GetFailCallback failCallback){
		new NetConnection(Config.url + "/user/getOtherUserByUserId", 
		HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						
						JSONObject json = obj.getJSONObject("authUser");
						// Reads the User fields plus six b_ booleans named after sex, district,
						// company, position, mobile and email. A JSON null createtime or
						// updatetime falls back to the current time instead of throwing.
						AuthorityUser auth = new AuthorityUser(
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
												json.get("createtime").equals(null) ? new Date() : new Date(json.getLong("createtime")), 
												json.get("updatetime").equals(null) ? new Date() : new Date(json.getLong("updatetime")), 
												json.getBoolean("isdel"), 
												json.getString("mobile"), 
												json.getBoolean("sex"), 
												json.getString("district"), 
												json.getInt("industry"), 
												json.getBoolean("b_sex"), 
												json.getBoolean("b_district"),
												json.getBoolean("b_company"),
												json.getBoolean("b_position"), 
												json.getBoolean("b_mobile"), 
												json.getBoolean("b_email")
					                    );
						if(successCallback != null){
							successCallback.onSuccess(auth);
						}
						break;
					default:
						if(failCallback != null){
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					// A parse error with no message is reported as an empty string.
					if(failCallback != null){
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail("网络异常");
				}
			}
		}, "userid",userid);
	}

	/**
	 * Posts only the mobile number; on result 1 the server's message is returned to
	 * successCallback.
	 */
	public static void senMsg(String mobile,final SendMsgSuccessCallback successCallback,
								final SendMsgFailCallback failCallback){
		new NetConnection(Config.url + "/user/sendMsg", 
		HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					switch (obj.getInt("result")) {
					case 1:
						if(successCallback != null){
							successCallback.onSuccess(obj.getString("message"));
						}
						break;
					default:
						if(failCallback != null){
							failCallback.onFail(obj.getString("message"));
						}
						break;
					}
				} catch (JSONException e) {
					if(failCallback != null){
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
					e.printStackTrace();
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail("网络异常");
				}
			}
		}, "mobile",mobile);
	}
	
	/**
	 * Sends code, userid and password in one request. Success carries no data.
	 */
	public static void forgetPassword(String code,String userid,String password,final ForgetSuccessCallback successCallback,
										final ForgetFailCallback failCallback){
		new NetConnection(Config.url + "/user/fogetPassword", 
		HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.getInt("result") == 1){
						if(successCallback != null){
							successCallback.onSuccess();
						}
					}else{
						if(failCallback != null){
							failCallback.onFail(obj.getString("message"));
						}
					}
				} catch (Exception e) {
					if(failCallback != null){
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail("网络异常");
				}
				
			}
		}, "code",code,"userid",userid,"password",password);
	}
	
	/**
	 * Posts userid and the advice text, with reply handling that matches forgetPassword.
	 */
	public static void updateAdvice(String userid,String advice,final AdviceSuccessCallback successCallback,
										final AdviceFailCallback failCallback){
		new NetConnection(Config.url + "/user/updateAdvice", 
		HttpMethod.POST, new NetConnection.SuccessCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.getInt("result") == 1){
						if(successCallback != null){
							successCallback.onSuccess();
						}
					}else{
						if(failCallback != null){
							failCallback.onFail(obj.getString("message"));
						}
					}
				} catch (Exception e) {
					if(failCallback != null){
						failCallback.onFail(e.getMessage() == null ? "" : e.getMessage());
					}
				}
			}
		}, new NetConnection.FailCallback() {
			
			@Override
			public void onFail() {
				if(failCallback != null){
					failCallback.onFail("网络异常");
				}
				
			}
		}, "userid",userid,"advice",advice);
	}
	
	public interface GetSuccessCallback{
		void onSuccess(User user);
	}
	
	/**
	 * Shared by getUserInfo and getOtherUserByUserid. The message is never null but may be empty.
	 */
	public interface GetFailCallback{
		void onFail(String message);
	}
	
	/**
	 * Map keys are the industry ids read from each item's "id" field.
	 */
	public interface GetIndustrySuccessCallback{
		void onSuccess(Map<Integer,Industry> industries);
	}
	
	public interface GetIndustryFailCallback{
		void onFail(String message);
	}
	
	public interface UpdateSuccessCallback{
		void onSuccess(String message);
	}
	
	public interface UpdateFailCallback{
		void onFail(String message);
	}
	
	/**
	 * Receives the other user's profile together with its b_ flags.
	 */
	public interface GetOtherUserSuccessCallback{
		void onSuccess(AuthorityUser user);
	}

	public interface SendMsgSuccessCallback{
		void onSuccess(String message);
	}
	
	public interface SendMsgFailCallback{
		void onFail(String message);
	}
	
	public interface ForgetSuccessCallback{
		void onSuccess();
	}
	
	public interface ForgetFailCallback{
		void onFail(String message);
	}
	
	public interface AdviceSuccessCallback{
		void onSuccess();
	}
	
	public interface AdviceFailCallback{
		void onFail(String message);
	}
	
}
