/*
 * Adapter that shows ActivityInfo rows, with name and start time, taking each row straight from
 * the caller's list by position.
 */
package com.dravilix.npc.activity.admin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.data.ActivityInfo;

import java.util.List;

/**
 * Each row shows the activity's name and its start time. The list belongs to the caller, who must
 * call notifyDataSetChanged after changing it.
 */
public class ActivityListAdapter extends BaseAdapter {

	private List<ActivityInfo> activityList;
	private LayoutInflater inflater;

	public ActivityListAdapter(List<ActivityInfo> activityList, LayoutInflater inflater) {
		this.activityList = activityList;
		this.inflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its two texts are replaced; a new row is
		// inflated without a parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.performance_record_list_item, null);
		}
		ActivityInfo item = activityList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.getName());
		TextView date = (TextView) convertView.findViewById(R.id.date);
		date.setText(item.getStartTime());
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
		// getCount reads the live list size and getView reads the same list, so the list must not
		// change between notifications.
		return activityList.size();
	}

}
