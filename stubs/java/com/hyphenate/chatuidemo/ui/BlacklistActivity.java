// Stand-in for the chat UI's blacklist screen: a title and a ListView built in code listing the
// blacklisted user names EMClient's contact manager holds.
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.hyphenate.chat.EMClient;

public class BlacklistActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListScreen screen = new ListScreen(this, "黑名单");
		screen.listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				EMClient.getInstance().contactManager().getBlackListUsernames()));
		setContentView(screen.root);
	}
}
