// Stand-in for the chat SDK's chat manager: conversations kept in memory, keyed by the other
// user's name, and the registered message listeners. onMessageArrived stands for the server
// delivering a message.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private final Map<String, List<EMMessage>> conversations = new LinkedHashMap<String, List<EMMessage>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager() {
	}

	/**
	 * 会话都在内存中，无需加载
	 */
	public void loadAllConversations() {
	}

	/**
	 * 所有会话的副本：对方用户名 -> 按时间排列的消息
	 */
	public synchronized Map<String, List<EMMessage>> getAllConversations() {
		// Lists of messages are returned, unlike the Hyphenate SDK, whose getAllConversations maps
		// each user to an EMConversation object.
		Map<String, List<EMMessage>> copy = new LinkedHashMap<String, List<EMMessage>>();
		for (Map.Entry<String, List<EMMessage>> entry : conversations.entrySet()) {
			copy.put(entry.getKey(), new ArrayList<EMMessage>(entry.getValue()));
		}
		return copy;
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 服务器入口：收到一条消息，存入与发送者的会话，再通知所有监听者
	 */
	public void onMessageArrived(EMMessage message) {
		synchronized (this) {
			List<EMMessage> messages = conversations.get(message.getFrom());
			if (messages == null) {
				messages = new ArrayList<EMMessage>();
				conversations.put(message.getFrom(), messages);
			}
			messages.add(message);
		}
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(Collections.singletonList(message));
		}
	}

	synchronized void clear() {
		conversations.clear();
	}
}
