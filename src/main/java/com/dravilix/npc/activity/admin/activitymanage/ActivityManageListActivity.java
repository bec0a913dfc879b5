/*
 * Lists activities, filters them by type, and opens ActivityManageActivity to add or edit one.
 * init loads the list with an empty type and fetches the type dictionary for the filter popup.
 * Picking a type reloads the list for that type. Both the add button and a row tap open the edit
 * screen for a result, and a RESULT_OK return reloads the list using curType, the type most
 * recently requested.
 */
package com.dravilix.npc.activity.admin.activitymanage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.admin.adapter.ActivityListAdapter;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.data.ActivityInfo;
import com.dravilix.npc.data.ActivityTypeInfo;
import com.dravilix.npc.view.TopBarHolder.OnTopBarClickListener;
import com.dravilix.npc.view.popwindow.TypeSelectPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityManageListActivity extends BaseActivity implements
		OnTopBarClickListener, OnClickListener, OnItemClickListener {
	private TextView activityType;
	private TypeSelectPopwindow typeSelectPopwindow;
	private List<ActivityTypeInfo> activityTypeList;
	
	private ActivityListAdapter adapter;
	private List<ActivityInfo> activityList;
	
	/**
	 * Type passed to the latest list request; it is reused when the list is refreshed after
	 * returning from the edit screen.
	 */
	private String curType;

	/**
	 * Picking a type both updates the label and reloads the list for that type's GUID.
	 */
	private OnItemClickListener popwindowlistener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			typeSelectPopwindow.dismiss();
			ActivityTypeInfo info = activityTypeList.get(position);
			activityType.setText(info.getName());
			getActivityList(info.getGUID());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activity_manage_list);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("活动管理");
		topBarHolder.setRightButton("", R.drawable.topbar_add);
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);

		activityTypeList = new ArrayList<ActivityTypeInfo>();
		activityType = (TextView) findViewById(R.id.type);
		activityType.setOnClickListener(this);
		typeSelectPopwindow = new TypeSelectPopwindow(this, activityTypeList,
				popwindowlistener);
		
		activityList = new ArrayList<ActivityInfo>();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ActivityListAdapter(activityList,
				LayoutInflater.from(this));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		// The first load uses an empty type, which is also what curType holds until a type is
		// picked.
		getActivityList("");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "0101"));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://npc-service.example:8099/appjiekout/jiekou/gonggong.asmx/GetDic");
	}
	
	/**
	 * Stores the type before sending, so a later refresh repeats the same filter.
	 */
	private void getActivityList(String type){
		curType = type;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_ID", userInfo.getUser_ID()));
		params.add(new BasicNameValuePair("huodonglx", type));
		BaseAsyncTask task2 = new BaseAsyncTask(this, params);
		task2.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/Gethuodonglist");
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		doStartActivityForResult(ActivityManageActivity.class, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from any request reloads the list; other results go to the superclass.
		switch (resultCode) {
		case RESULT_OK:
			getActivityList(curType);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://npc-service.example:8099/appjiekout/jiekou/gonggong.asmx/GetDic"
				.equals(method)) {
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++)
					activityTypeList.add(new ActivityTypeInfo(array
							.getJSONObject(i)));
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/Gethuodonglist"
				.equals(method)) {
			try {
				JSONArray array = new JSONArray(result);
				// The list is cleared only after the reply parses as an array, so a malformed
				// reply keeps the old rows; a failure partway through the loop leaves only the
				// rows added so far.
				activityList.clear();
				for (int i = 0; i < array.length(); i++)
					activityList.add(new ActivityInfo(array
							.getJSONObject(i)));
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
			// Called outside the try, so the view is refreshed whether or not parsing succeeded.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.type:
			typeSelectPopwindow.showAtLocation(activityType, Gravity.CENTER, 0, 0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,ActivityManageActivity.class);
		// Passing the row's id puts ActivityManageActivity into edit mode for that record.
		intent.putExtra(ActivityManageActivity.PARAM_ID, activityList.get(position).getId());
		startActivityForResult(intent,0);
		// Zero animation ids switch off the transition animation for this launch.
		overridePendingTransition(0, 0);
	}

}
