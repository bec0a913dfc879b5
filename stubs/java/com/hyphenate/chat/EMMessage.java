// Stand-in for the chat SDK's message: only text messages, with sender, receiver, text and the
// time it was made. createReceiveMessage builds a message that arrived for the signed-in user.
package com.hyphenate.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

	private EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	/**
	 * 收到的文本消息：发给当前登录的用户
	 */
	public static EMMessage createReceiveMessage(String from, String text) {
		// Unlike the Hyphenate SDK's createReceiveMessage(Type), this takes sender and text
		// directly.
		return new EMMessage(from, EMClient.getInstance().getCurrentUser(), text);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
