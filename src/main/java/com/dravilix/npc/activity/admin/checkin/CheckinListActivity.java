/*
 * Lists activities for the current user and opens CheckinActivity for the tapped one. init
 * requests the list with the user's ID and an empty type value. onAsyncTaskResult refills
 * activityList in place (the ActivityListAdapter was given this list at creation) and then
 * refreshes the adapter. The list loads once per creation, so returning from a check-in does not
 * reload it.
 */
package com.dravilix.npc.activity.admin.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.admin.adapter.ActivityListAdapter;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.data.ActivityInfo;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CheckinListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TopBarHolder.OnTopBarClickListener{
	/**
	 * The adapter holds this same list object, so it is cleared and refilled rather than
	 * reassigned.
	 */
	private List<ActivityInfo> activityList;
	private ActivityListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_checkin);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		topBarHolder.setTitle("活动列表");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);
		activityList = new ArrayList<ActivityInfo>();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ActivityListAdapter(activityList, LayoutInflater.from(this));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_ID", userInfo.getUser_ID()));
		// huodonglx is sent empty; this screen never sets a type.
		params.add(new BasicNameValuePair("huodonglx", ""));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/Gethuodonglist");
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/Gethuodonglist".equals(method)){
			try {
				JSONArray array = new JSONArray(result);
				// Cleared only after the reply parses as an array; if a parse error happens
				// partway through the loop, the entries parsed so far stay.
				activityList.clear();
				for(int i = 0; i < array.length(); i++){
					activityList.add(new ActivityInfo(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
			// Refreshes whether or not parsing succeeded, so the rows match whatever activityList
			// now holds.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CheckinActivity.class);
		// The tapped position indexes activityList directly.
		intent.putExtra(CheckinActivity.PARAM_ID, activityList.get(position).getId());
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}
}
