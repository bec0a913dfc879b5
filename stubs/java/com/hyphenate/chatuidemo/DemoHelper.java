// Stand-in for the chat UI's helper: set up once per sign-in with the app context, it holds the
// settings model, the new-message notifier, the user profile manager and the stack of chat-aware
// activities, and signs the chat client out.
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

public class DemoHelper {

	private static DemoHelper instance;

	private DemoModel model;
	private MessageNotifier notifier;
	private final UserProfileManager userProfileManager = new UserProfileManager();
	private final List<Activity> activityList = new ArrayList<Activity>();
	private String currentUserName;

	private DemoHelper() {
	}

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		model = new DemoModel(context);
		notifier = new MessageNotifier(context, model);
		EMClient.getInstance().init(context);
	}

	public void setCurrentUserName(String username) {
		currentUserName = username;
	}

	public String getCurrentUserName() {
		return currentUserName;
	}

	public DemoModel getModel() {
		return model;
	}

	public MessageNotifier getNotifier() {
		return notifier;
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 退出聊天账号，callback可为null
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		currentUserName = null;
		userProfileManager.reset();
		EMClient.getInstance().logout(unbindDeviceToken, callback);
	}
}
