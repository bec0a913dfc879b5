/*
 * Lists the user's performance records and keeps the list in step with the detail screen.
 * getRecordList posts the request, and onAsyncTaskResult rebuilds performanceList from the JSON
 * reply and refreshes the adapter. Any detail screen that returns RESULT_OK triggers the same
 * fetch again. The top bar's add button opens an empty detail screen, and tapping a row opens one
 * with that record.
 */
package com.dravilix.npc.activity.member.performanceRecord;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.data.PerformanceRecord;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 履职记录列表页面
 *
 */
public class PerformanceRecordListActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, AdapterView.OnItemClickListener {

	private LayoutInflater inflater;

	private List<PerformanceRecord> performanceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_performance_record_list);

		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		inflater = LayoutInflater.from(this);

		topBarHolder.setTitle("履职记录");
		topBarHolder.setRightButton("", R.drawable.topbar_add);
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);

		performanceList = new ArrayList<PerformanceRecord>();

		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		getRecordList();
	}

	private void getRecordList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageIndex", "0"));
		// Requests page 0 with a page size of 1000 in a single call. The other filters are sent
		// empty, and only UserGuid names the user.
		params.add(new BasicNameValuePair("pageSize", "1000"));
		params.add(new BasicNameValuePair("Type", ""));
		params.add(new BasicNameValuePair("Name", ""));
		params.add(new BasicNameValuePair("UserGuid", userInfo.getUser_GUID()));
		params.add(new BasicNameValuePair("IsPost", ""));
		params.add(new BasicNameValuePair("ZT", ""));

		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://portal.example:8099/appjiekout/jiekou/rendadaibiao.asmx/GetLvZhiList");
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://portal.example:8099/appjiekout/jiekou/rendadaibiao.asmx/GetLvZhiList".equals(method)) {
			try {
				// If the reply is not a JSON array, the exception comes before clear, so the old
				// rows stay. If a later element fails, the list keeps the records parsed before
				// it. Either way a toast is shown and the adapter is still refreshed.
				JSONArray array = new JSONArray(result);
				performanceList.clear();
				for (int i = 0; i < array.length(); i++) {
					performanceList.add(new PerformanceRecord(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		doStartActivityForResult(PerformanceDetailActivity.class, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so RESULT_OK from either way of opening the detail screen
		// reloads the whole list; other results leave it unchanged.
		switch (resultCode) {
		case RESULT_OK:
			getRecordList();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PerformanceDetailActivity.class);
		// The position indexes performanceList directly, because the adapter draws rows in the
		// same order.
		intent.putExtra(PerformanceDetailActivity.PARAM_RECORD, performanceList.get(position));
		startActivityForResult(intent, 0);
		// Passing zero for both animations makes the detail screen appear without a transition.
		overridePendingTransition(0, 0);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return performanceList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.performance_record_list_item, null);
			}
			PerformanceRecord item = performanceList.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(item.getTitle());
			TextView date = (TextView) convertView.findViewById(R.id.date);
			// Joins pass state, post state and date. A passed but unposted record reads 已通过 未提交
			// followed by its date.
			date.setText((item.isPass() ? "已通过 " : "未通过 ") + (item.isPost() ? "已提交  " : "未提交  ") + item.getDate());
			return convertView;
		}
	};
}
