// Stand-in for the chat UI's conversation list: a ListView built in code showing each
// conversation EMClient holds (the other user's name and the last message's text), newest first.
// Tapping a row opens ChatActivity with extra "userId".
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends Fragment {

	private static final String KEY_NAME = "name";
	private static final String KEY_TEXT = "text";

	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setId(android.R.id.list);
		adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { KEY_NAME, KEY_TEXT }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", rows.get(position).get(KEY_NAME)));
			}
		});
		refresh();
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refresh();
		}
	}

	/**
	 * 重新读取会话列表
	 */
	public void refresh() {
		if (adapter == null) {
			return;
		}
		List<Map.Entry<String, List<EMMessage>>> conversations = new ArrayList<Map.Entry<String, List<EMMessage>>>(
				EMClient.getInstance().chatManager().getAllConversations().entrySet());
		// 最近有消息的会话在前
		Collections.sort(conversations, new Comparator<Map.Entry<String, List<EMMessage>>>() {
			@Override
			public int compare(Map.Entry<String, List<EMMessage>> a, Map.Entry<String, List<EMMessage>> b) {
				return Long.compare(lastTime(b.getValue()), lastTime(a.getValue()));
			}
		});
		rows.clear();
		for (Map.Entry<String, List<EMMessage>> conversation : conversations) {
			List<EMMessage> messages = conversation.getValue();
			Map<String, String> row = new HashMap<String, String>();
			row.put(KEY_NAME, conversation.getKey());
			row.put(KEY_TEXT, messages.isEmpty() ? "" : messages.get(messages.size() - 1).getText());
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}

	private static long lastTime(List<EMMessage> messages) {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getMsgTime();
	}
}
