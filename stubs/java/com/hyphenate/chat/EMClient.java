// Stand-in for the chat SDK's client: signs one user in and out and holds the chat, contact and
// group managers. All state is in memory; signing out drops the signed-in user's chat data.
// init(Context) keeps the context the managers send their local broadcasts with.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

	/** login 的用户名为空 */
	public static final int ERROR_INVALID_USER_NAME = 101;

	private static EMClient instance;

	private final EMChatManager chatManager = new EMChatManager();
	private final EMContactManager contactManager = new EMContactManager(this);
	private final EMGroupManager groupManager = new EMGroupManager(this);

	private Context context;
	private volatile String currentUser;
	private volatile String currentUserNick;

	private EMClient() {
	}

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	Context getContext() {
		return context;
	}

	/**
	 * 登录：结果在后台线程回调
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.length() == 0) {
					callback.onError(ERROR_INVALID_USER_NAME, "username is empty");
					return;
				}
				// Any non-empty name signs in and the password is ignored, unlike the Hyphenate
				// SDK, which checks both with its server and reports failures through onError.
				currentUser = username;
				currentUserNick = username;
				callback.onSuccess();
			}
		}).start();
	}

	/**
	 * 退出登录：立即清除当前用户和聊天数据，回调在后台线程（callback可为null）。
	 * 这里没有绑定设备推送token，unbindToken不起作用
	 */
	public void logout(boolean unbindToken, final EMCallBack callback) {
		currentUser = null;
		currentUserNick = null;
		chatManager.clear();
		contactManager.clear();
		groupManager.clear();
		if (callback != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			}).start();
		}
	}

	public boolean isLoggedIn() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * 修改当前用户的昵称，未登录时返回false
	 */
	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	public String getCurrentUserNick() {
		return currentUserNick;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
