/*
 * Persists login credentials and two timestamps in one private SharedPreferences file named "Iep",
 * which every method here opens afresh from the given Context. Writers change only their own keys
 * and commit. Readers return stored values, falling back to an empty string for the user id and
 * password and to 0 for the timestamps. Because clearUser overwrites with empty strings instead of
 * removing keys, a cleared account reads back exactly like one never saved.
 */
package com.pelredex.repository;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

public class LoginRepository {

    /**
     * 暂时缓存用户密码
     * 
     * @param context
     * @param userid
     * @param password
     */
    public static void catchUser(Context context, String userid, String password) {
        // The password is stored as given, alongside the user id, under the keys that
        // getUserandPassword, getUserid and getPassword read.
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        Editor edit = sharepre.edit();
        edit.putString("userid", userid);
        edit.putString("password", password);

        // commit() writes synchronously and returns whether it succeeded; that boolean is ignored
        // here.
        edit.commit();
    }

    /**
     * 清空用户密码
     * 
     * @param context
     */
    public static void clearUser(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        Editor edit = sharepre.edit();
        edit.putString("userid", "");
        edit.putString("password", "");
        edit.commit();
    }

    /**
     * 获取缓存的密码
     * 
     * @param context
     * @return
     */
    public static Map<String, String> getUserandPassword(Context context) {
        SharedPreferences sharePre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        String userid = sharePre.getString("userid", "");
        String password = sharePre.getString("password", "");
        // The map always holds both keys, so a value that was never cached shows up as an empty
        // string rather than a missing entry.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userid);
        map.put("password", password);
        return map;
    }

    /**
     * 获取缓存的用户id
     * 
     * @param context
     * @return
     */
    public static String getUserid(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        return sharepre.getString("userid", "");
    }

    /**
     * 获取缓存的用户密码
     * 
     * @param context
     * @return
     */
    public static String getPassword(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        return sharepre.getString("password", "");
    }

    /**
     * 缓存保存验证码的时间
     * 
     */
    public static void CacheCodeTime(Context context, long time) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        Editor edit = sharepre.edit();
        // Stored under "CodeTime"; getCodeTime reads the same key and returns 0 until this has
        // been called once.
        edit.putLong("CodeTime", time);
        edit.commit();
    }

    /**
     * 获取短信验证码时间
     * 
     * @param context
     * @return
     */
    public static long getCodeTime(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        return sharepre.getLong("CodeTime", 0);
    }

    /**
     * 缓存动态加载时间
     * 
     * @param context
     * @param time
     */
    public static void CacheLoader(Context context, long time) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        Editor edit = sharepre.edit();
        // "LoadTime" is a different key from "CodeTime", so the two timestamps never overwrite
        // each other even though they share one file.
        edit.putLong("LoadTime", time);
        edit.commit();
    }

    /**
     * 获取动态加载时间
     * 
     * @param context
     * @return
     */
    public static long getLoadTime(Context context) {
        SharedPreferences sharepre = context.getSharedPreferences("Iep",
                Activity.MODE_PRIVATE);
        return sharepre.getLong("LoadTime", 0);
    }

}
