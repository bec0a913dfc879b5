// Stand-in for the chat SDK's contact manager: the contact list and blacklist kept in memory and
// one contact listener. onContactAdded / onContactDeleted stand for the server reporting a change;
// like the chat helper they also send the local broadcast "action_contact_changed".
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMContactListener;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";

	private final EMClient client;
	private final List<String> contacts = new ArrayList<String>();
	private final List<String> blackList = new ArrayList<String>();
	private volatile EMContactListener contactListener;

	EMContactManager(EMClient client) {
		this.client = client;
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	public synchronized List<String> getAllContacts() {
		return new ArrayList<String>(contacts);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	/**
	 * 服务器入口：把用户加入黑名单
	 */
	public synchronized void addUserToBlackList(String username) {
		// Only the in-memory list changes, unlike the Hyphenate SDK, whose
		// addUserToBlackList(username, both) asks its server and can throw HyphenateException.
		if (!blackList.contains(username)) {
			blackList.add(username);
		}
	}

	/**
	 * 服务器入口：新增联系人
	 */
	public void onContactAdded(String username) {
		synchronized (this) {
			if (!contacts.contains(username)) {
				contacts.add(username);
			}
		}
		EMContactListener listener = contactListener;
		if (listener != null) {
			listener.onContactAdded(username);
		}
		sendChangedBroadcast();
	}

	/**
	 * 服务器入口：联系人被删除
	 */
	public void onContactDeleted(String username) {
		synchronized (this) {
			contacts.remove(username);
		}
		EMContactListener listener = contactListener;
		if (listener != null) {
			listener.onContactDeleted(username);
		}
		sendChangedBroadcast();
	}

	private void sendChangedBroadcast() {
		Context context = client.getContext();
		if (context != null) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CONTACT_CHANGED));
		}
	}

	synchronized void clear() {
		contacts.clear();
		blackList.clear();
	}
}
