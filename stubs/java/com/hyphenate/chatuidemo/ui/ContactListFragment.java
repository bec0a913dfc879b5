// Stand-in for the chat UI's contact list: a ListView built in code showing the contact names
// EMClient holds. Tapping a row opens ChatActivity with extra "userId".
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment {

	private final List<String> contacts = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setId(android.R.id.list);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, contacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", contacts.get(position)));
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
	 * 重新读取联系人列表
	 */
	public void refresh() {
		if (adapter == null) {
			return;
		}
		contacts.clear();
		contacts.addAll(EMClient.getInstance().contactManager().getAllContacts());
		adapter.notifyDataSetChanged();
	}
}
