/*
 * Binds a caller-owned list of DelegationInfo to rows of the checkin_delegation_item layout. Each
 * row shows the entry's name followed by a full-width colon, then its number. The caller must call
 * notifyDataSetChanged after changing the list for the rows to update.
 */
package com.dravilix.npc.activity.admin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.data.DelegationInfo;

import java.util.List;

public class DelegationAdapter extends BaseAdapter {
	
	private List<DelegationInfo> delegationList;
	private LayoutInflater inflater;

	public DelegationAdapter(List<DelegationInfo> delegationList, LayoutInflater inflater) {
		this.delegationList = delegationList;
		this.inflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = inflater.inflate(R.layout.checkin_delegation_item, null);
		}
		DelegationInfo item = delegationList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(item.getName() + "：");
		TextView num = (TextView) convertView.findViewById(R.id.num);
		// Concatenating an empty string turns the number into text, so 5 becomes "5".
		num.setText(item.getNum() + "");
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
		return delegationList.size();
	}

}
