// Stand-in for the chat SDK's contact listener: the five callbacks MainActivity overrides. The
// stand-in contact manager calls onContactAdded / onContactDeleted from its server entry points.
package com.hyphenate;

public interface EMContactListener {

	void onContactAdded(String username);

	void onContactDeleted(String username);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
