// Stand-in for the chat UI's settings model: the message notification setting (0 = always,
// 1 = not at night 22:00-07:00, 2 = never), kept in the SharedPreferences of the context
// DemoHelper was initialised with. Default 0.
package com.hyphenate.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

public class DemoModel {

	private static final String PREFS_NAME = "chat_settings";
	private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";

	private final SharedPreferences preferences;

	public DemoModel(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int getSettingMsgNotification() {
		return preferences.getInt(KEY_MSG_NOTIFICATION, 0);
	}

	public void setSettingMsgNotification(int type) {
		preferences.edit().putInt(KEY_MSG_NOTIFICATION, type).commit();
	}
}
