/*
 * Wraps one private SharedPreferences file holding the login name, the password, the remember and
 * auto-login flags, the first-launch flag and a per-user draft of the performance record. Each
 * setter opens its own editor and commits one key synchronously, returning whether the write
 * succeeded. Getters return fixed defaults when a key is absent.
 */
package com.dravilix.npc.commen;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceInfo {

	//设置文件
	private SharedPreferences sharedPreferences;
	
	private final String PREFS_NAME = "com.dravilix.npc.PREFS_FILE_NAME";
	
	private final String PREFS_KEY_USERNAME = "PREFS_KEY_USERNAME";
	
	private final String PREFS_KEY_PASSWORD = "PREFS_KEY_PASSWORD";
	
	private final String PREFS_KEY_IS_REMEMBER = "PREFS_KEY_IS_REMEMBER";
	
	private final String PREFS_KEY_IS_AUTO_LOGIN = "PREFS_KEY_IS_AUTO_LOGIN";
	
	private final String PREFS_KEY_IS_FIRST = "PREFS_KEY_IS_FIRST";
	
	private final String PREFS_KEY_PERFORMANCE_RECORD = "PREFS_KEY_PERFORMANCE_RECORD";
	
	public SharedPreferenceInfo(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
	}
	
	/**
	 * 保存用户名
	 * @param s
	 * @return
	 */
	public boolean setUsername(String s) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREFS_KEY_USERNAME, s);
		return editor.commit();
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUsername() {
		return sharedPreferences.getString(PREFS_KEY_USERNAME, "");
	}
	
	/**
	 * 保存密码
	 * @param s
	 * @return
	 */
	public boolean setPassword(String s) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREFS_KEY_PASSWORD, s);
		return editor.commit();
	}
	
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword() {
		return sharedPreferences.getString(PREFS_KEY_PASSWORD, "");
	}
	
	/**
	 * 设置记住密码
	 * @param b
	 * @return
	 */
	public boolean setRemember(boolean b) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFS_KEY_IS_REMEMBER, b);
		return editor.commit();
	}
	
	/**
	 * 是否记住密码
	 * @return
	 */
	public boolean isRemember() {
		return sharedPreferences.getBoolean(PREFS_KEY_IS_REMEMBER, false);
	}
	
	/**
	 * 设置自动登录
	 * @param b
	 * @return
	 */
	public boolean setAutoLogin(boolean b) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFS_KEY_IS_AUTO_LOGIN, b);
		return editor.commit();
	}
	
	/**
	 * 是否自动登录
	 * @return
	 */
	public boolean isAutoLogin() {
		return sharedPreferences.getBoolean(PREFS_KEY_IS_AUTO_LOGIN, false);
	}
	
	/**
	 * 设置是否第一次进入
	 * @param b
	 * @return
	 */
	public boolean setFirst(boolean b) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFS_KEY_IS_FIRST, b);
		return editor.commit();
	}
	
	/**
	 * 是否第一次进入
	 * @return
	 */
	public boolean isFirst() {
		// This defaults to true, unlike the other flags, so a fresh install counts as a first
		// launch until setFirst(false) is committed.
		return sharedPreferences.getBoolean(PREFS_KEY_IS_FIRST, true);
	}
	
	public boolean setPerformanceRecord(String username,String s) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The username is appended to the key, so each user keeps a separate draft; an empty
		// username maps to the bare prefix key.
		editor.putString(PREFS_KEY_PERFORMANCE_RECORD + username, s);//按用户保存绩效的临时数据
		return editor.commit();
	}
	
	public String getPerformanceRecord(String username) {
		// Returns an empty string when this user has no saved draft.
		return sharedPreferences.getString(PREFS_KEY_PERFORMANCE_RECORD + username, "");
	}
}
