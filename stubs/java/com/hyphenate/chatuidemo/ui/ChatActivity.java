// Stand-in for the chat UI's chat screen: opened with extra "userId", it shows the messages of the
// conversation with that user in a ListView built in code and refreshes when a message arrives.
// activityInstance is the open chat screen (set in onCreate, cleared in onDestroy).
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends MyBaseActivity {

	public static ChatActivity activityInstance;

	public String toChatUsername;

	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			runOnUiThread(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");

		ListScreen screen = new ListScreen(this, toChatUsername);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		screen.listView.setAdapter(adapter);
		setContentView(screen.root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		refresh();
	}

	@Override
	protected void onPause() {
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void refresh() {
		rows.clear();
		List<EMMessage> messages = EMClient.getInstance().chatManager().getAllConversations().get(toChatUsername);
		if (messages != null) {
			for (EMMessage message : messages) {
				rows.add(message.getFrom() + "：" + message.getText());
			}
		}
		adapter.notifyDataSetChanged();
	}
}
