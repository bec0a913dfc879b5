/*
 * Lists every delegation from the CommenInfo singleton with a count of chosen members over its
 * total, and opens ChooseMemberActivity for the tapped row. The list is shared rather than copied,
 * so selections made on the member screen change the counts shown here, and onResume refreshes the
 * adapter to pick them up.
 */
package com.dravilix.npc.activity.admin.activitymanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.DelegationDetailInfo;
import com.dravilix.npc.view.TopBarHolder;

import java.util.List;

/**
 * 代表团选择列表
 *
 */
public class DelegationListActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, AdapterView.OnItemClickListener {

	private LayoutInflater inflater;
	private List<DelegationDetailInfo> delegationDetailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_delegation_list);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("代表团选择");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);
		inflater = LayoutInflater.from(this);
		// Keeps a reference to the shared list; row positions here are the indexes
		// ChooseMemberActivity uses to look the delegation up again.
		delegationDetailList = CommenInfo.getInstance().getDelegationDetailList();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	protected void onResume() {
		// Redraws on every return to this screen so counts changed in ChooseMemberActivity appear.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.delegation_list_item, null);
			}
			DelegationDetailInfo delegationDetailInfo = delegationDetailList.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.textview);
			// Row text is name(chosen/total): for example, 3 chosen of 12 shows as Name(3/12),
			// with the total taken from getDbsl.
			text.setText(delegationDetailInfo.getDisName() + "(" + delegationDetailInfo.getMemberList().size()
					+ "/" + delegationDetailInfo.getDbsl() + ")");
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return delegationDetailList.size();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChooseMemberActivity.class);
		// Passes the row position, which ChooseMemberActivity resolves against the same shared
		// list.
		intent.putExtra(ChooseMemberActivity.PARAM_DELEGATION_INDEX, position);
		startActivityForResult(intent, 0);
		// Zero animation IDs switch screens with no transition.
		overridePendingTransition(0, 0);
	}
}
