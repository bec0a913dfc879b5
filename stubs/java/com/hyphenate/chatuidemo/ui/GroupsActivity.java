// Stand-in for the chat UI's group list screen: a title and a ListView built in code listing the
// group names EMClient holds. instance is the open screen; onResume is public because MainActivity
// calls it to reload the list when the groups change.
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

public class GroupsActivity extends MyBaseActivity {

	public static GroupsActivity instance;

	private final List<String> groups = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		ListScreen screen = new ListScreen(this, "群组");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groups);
		screen.listView.setAdapter(adapter);
		setContentView(screen.root);
	}

	@Override
	public void onResume() {
		super.onResume();
		groups.clear();
		groups.addAll(EMClient.getInstance().groupManager().getAllGroups());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
