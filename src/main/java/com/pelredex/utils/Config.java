/*
 * Holds app-wide constants: intent extra keys, Chinese user messages, size limits, and the server
 * address with its charset. Every member is static, so other classes read these values directly
 * without creating a Config.
 */
package com.pelredex.utils;

public class Config {

	public final static int CODEDELAY = 60;
	public static final String USER = "user";
	public static final int RESULT_OK = 0X100;
	public static final int IMAGE_WIDTH = 1280;
	/**
	 * Together with IMAGE_WIDTH this gives 1280 by 720, a 16:9 ratio.
	 */
	public static final int IMAGE_HEIGHT = 720;
	/**
	 * url and CHARSET are not final, so any code may reassign them at runtime. The system property
	 * pelredex.url, when set, points url at another server.
	 */
	public static String url = System.getProperty("pelredex.url", "http://203.0.113.10");
	/**
	 * Lower case still works with Java charset lookups, because charset names are matched without
	 * regard to case.
	 */
	public static String CHARSET = "utf-8";
	/**
	 * Text shown when a user has not set a signature.
	 */
	public static final String SIGNNULL = "用户较懒，暂未设置签名";

	public static final String USERID = "userid";
	public static final String FRIENDID = "friendid";
	public static final String CONTENTUSERID = "contentuserid";
	public static final String PARENTID = "parentid";

	/**
	 * Messages for a failed login and a network failure.
	 */
	public static final String LOGINERROR = "用户名或密码错误";
	public static final String NETERROR = "网络异常";

	public static final String DefaultUser = "iepguest";
	/**
	 * Label meaning not public.
	 */
	public static final String AuthorityNot = "未公开";

	public static final int LISTPAGESIZE = 10;
	public static final int LOGIN_OK = 0X065;

	public static final String EXTRA_SHARE = "share";
	public static final String EXTRA_SENDSHARE = "sendshare";
	public static final String EXTRA_MYSHARE = "myshare";
	public static final String EXTRA_HELP = "help";
	public static final String EXTRA_SENDHELP = "sendhelp";
	public static final String EXTRA_MYHELO = "myhelp";
	public static final int SEARCHLENGTH = 2;
}
