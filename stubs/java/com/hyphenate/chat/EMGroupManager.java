// Stand-in for the chat SDK's group manager: the names of the user's groups kept in memory.
// onGroupAdded stands for the server reporting a new group and sends the local broadcast
// "action_group_changed" as the chat helper would.
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	public static final String ACTION_GROUP_CHANGED = "action_group_changed";

	private final EMClient client;
	private final List<String> groups = new ArrayList<String>();

	EMGroupManager(EMClient client) {
		this.client = client;
	}

	/**
	 * 群组都在内存中，无需加载
	 */
	public void loadAllGroups() {
	}

	public synchronized List<String> getAllGroups() {
		// Names are returned, unlike the Hyphenate SDK, whose getAllGroups gives EMGroup objects.
		return new ArrayList<String>(groups);
	}

	/**
	 * 服务器入口：加入了一个群组
	 */
	public void onGroupAdded(String name) {
		synchronized (this) {
			if (!groups.contains(name)) {
				groups.add(name);
			}
		}
		Context context = client.getContext();
		if (context != null) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_GROUP_CHANGED));
		}
	}

	synchronized void clear() {
		groups.clear();
	}
}
