// Stand-in for the push SDK's entry class: init gives this device a registration id (made once
// from a random UUID and kept in SharedPreferences), getRegistrationID reads it ("" before init).
// The action constants name the broadcasts the push service sends for a notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static final String PREFS_NAME = "push_registration";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY_REGISTRATION_ID, "");
		if (id.length() == 0) {
			// Made here from a random UUID, unlike JPush, whose registration id comes from its
			// server after init registers the device.
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		if (debugMode) {
			Log.d("JPushInterface", "registration id " + id);
		}
	}

	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}
}
