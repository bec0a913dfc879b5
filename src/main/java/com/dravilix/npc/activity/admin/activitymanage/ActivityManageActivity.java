/*
 * Edits an existing activity record or creates a new one, depending on whether PARAM_ID was
 * passed. init starts the record load (edit mode only), the type dictionary request and the
 * organisation request as separate BaseAsyncTask calls. Every reply comes back through
 * onAsyncTaskResult, which tells them apart by the request address. The participant choice lives
 * in the shared delegationDetailList: GetOrg fills it with organisations, GethuodongUserlist
 * attaches the record's current members, DelegationListActivity is opened to change it, and
 * onResume recounts it into the grid. Saving sends HuoDongMod or HuoDongAdd, and a positive count
 * in the reply returns RESULT_OK and closes the screen.
 */
package com.dravilix.npc.activity.admin.activitymanage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.admin.adapter.DelegationAdapter;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.ActivityTypeInfo;
import com.dravilix.npc.data.DelegationDetailInfo;
import com.dravilix.npc.data.DelegationDetailInfo.MemberInfo;
import com.dravilix.npc.data.DelegationInfo;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder.OnTopBarClickListener;
import com.dravilix.npc.view.popwindow.DatePickPopwindow;
import com.dravilix.npc.view.popwindow.TypeSelectPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManageActivity extends BaseActivity implements
		OnTopBarClickListener, OnClickListener {
	/**
	 * Intent extra key for the activity id; when the extra is absent, activityId stays null and
	 * the screen runs in add mode.
	 */
	public static String PARAM_ID = "param_id";
	private EditText title;
	private TextView type;
	/**
	 * Stays -1 until the user picks a type from the popup; after that it is an index into
	 * activityTypeList.
	 */
	private int typeIndex = -1;
	/**
	 * Type code taken from the loaded record; it is sent on edit only while typeIndex is still -1.
	 */
	private String typeCode;
	private EditText organizer;
	private TextView startTime;
	private TextView stopTime;
	private EditText place;
	private EditText content;
	private ScrollView scrollView;

	private TypeSelectPopwindow typeSelectPopwindow;
	private DatePickPopwindow datePickPopwindow;
	private List<ActivityTypeInfo> activityTypeList;
	private List<DelegationInfo> delegationList;
	private List<DelegationDetailInfo> delegationDetailList;
	private DelegationAdapter adapter;

	private String activityId;

	/**
	 * The popup was built over activityTypeList, so the clicked position indexes that same list
	 * and is kept for the save step.
	 */
	private OnItemClickListener popwindowlistener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			typeSelectPopwindow.dismiss();
			typeIndex = position;
			type.setText(activityTypeList.get(position).getName());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activity_manage);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// A null id selects add mode for everything below: the title, whether the record and its
		// members are fetched, and which save request is sent.
		activityId = getIntent().getStringExtra(PARAM_ID);

		topBarHolder.setRightButton("保存", 0);
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);
		title = (EditText) findViewById(R.id.record_title);
		type = (TextView) findViewById(R.id.type);
		organizer = (EditText) findViewById(R.id.organizer);
		startTime = (TextView) findViewById(R.id.start_time);
		stopTime = (TextView) findViewById(R.id.stop_time);
		place = (EditText) findViewById(R.id.place);
		content = (EditText) findViewById(R.id.content);

		type.setOnClickListener(this);
		startTime.setOnClickListener(this);
		stopTime.setOnClickListener(this);
		activityTypeList = new ArrayList<ActivityTypeInfo>();
		typeSelectPopwindow = new TypeSelectPopwindow(this, activityTypeList,
				popwindowlistener);
		datePickPopwindow = new DatePickPopwindow(this, true);

		LinearLayout personLayout = (LinearLayout) findViewById(R.id.person_layout);
		personLayout.setOnClickListener(this);
		delegationList = new ArrayList<DelegationInfo>();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new DelegationAdapter(delegationList,
				LayoutInflater.from(this));
		gridView.setAdapter(adapter);
		// The list comes from the CommenInfo singleton and is shared with other screens. It is
		// cleared because the GetOrg reply only appends, so organisations and members from an
		// earlier visit would otherwise remain.
		delegationDetailList = CommenInfo.getInstance()
				.getDelegationDetailList();
		delegationDetailList.clear();

		scrollView = (ScrollView) findViewById(R.id.scrollview);

		// Edit mode loads the stored record; its fields are filled in later by the GetHuoDonginfo
		// branch of onAsyncTaskResult.
		if (activityId != null) {
			topBarHolder.setTitle("活动详情");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("huodongId", activityId));
			BaseAsyncTask task = new BaseAsyncTask(this, params);
			task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetHuoDonginfo");
		} else
			topBarHolder.setTitle("活动添加");
		// The type dictionary is needed in both modes, because the popup offers its entries and
		// the save step reads the GUID of the picked entry.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "0101"));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://npc-service.example:8099/appjiekout/jiekou/gonggong.asmx/GetDic");
		
		// The organisation list is requested for the current user; in edit mode its reply also
		// triggers the member fetch.
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("user_ID",userInfo.getUser_ID()));
		BaseAsyncTask task2 = new BaseAsyncTask(this, params2);
		task2.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetOrg");
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token closes the keyboard for whichever field currently has
		// focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// Only the two times are checked; title, place, content and organizer may be sent empty.
		final String startStr = startTime.getText().toString();
		if (CommenTool.isEmpty(startStr)) {
			showToastMsg("请选择开始时间");
			return;
		}
		final String stopStr = stopTime.getText().toString();
		if (CommenTool.isEmpty(stopStr)) {
			showToastMsg("请选择结束时间");
			return;
		}
		// Joins every selected member's RDDB_Guid across all organisations with commas. For
		// example, members a and b in one organisation and c in another give "a,b,c"; with no
		// members the string stays "".
		String userStr = "";
		for (DelegationDetailInfo info : delegationDetailList) {
			for (MemberInfo memberInfo : info.getMemberList()) {
				if (userStr.equals(""))
					userStr = memberInfo.getRDDB_Guid();
				else
					userStr += "," + memberInfo.getRDDB_Guid();
			}
		}
		// Edit mode identifies the record by huodong_id and does not require a new type to be
		// picked.
		if(activityId!=null){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("huodong_id", activityId));
			params.add(new BasicNameValuePair("huodongName", title.getText()
					.toString()));
			// keep the loaded type code unless a new type was picked
			params.add(new BasicNameValuePair("hdlx",typeIndex==-1?typeCode:activityTypeList.get(typeIndex).getGUID()));
			params.add(new BasicNameValuePair("hddd", place
					.getText().toString()));
			params.add(new BasicNameValuePair("hdsj", startStr));
			params.add(new BasicNameValuePair("hdsjover", stopStr));
			params.add(new BasicNameValuePair("hdsm", content
					.getText().toString()));
			params.add(new BasicNameValuePair("zzdw", organizer
					.getText().toString()));
			params.add(new BasicNameValuePair("user_list", userStr));
			BaseAsyncTask task = new BaseAsyncTask(this, params);
			task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongMod");
		}else {
			// A new record cannot fall back on a loaded type code, so a type must be picked first.
			if(typeIndex==-1){
				showToastMsg("请选择类型");
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("huodongName", title.getText()
					.toString()));
			params.add(new BasicNameValuePair("hdlx",activityTypeList.get(typeIndex).getGUID()));
			params.add(new BasicNameValuePair("hddd", place
					.getText().toString()));
			params.add(new BasicNameValuePair("hdsj", startStr));
			params.add(new BasicNameValuePair("hdsjover", stopStr));
			params.add(new BasicNameValuePair("hdsm", content
					.getText().toString()));
			params.add(new BasicNameValuePair("zzdw", organizer
					.getText().toString()));
			// Only the add request sends the creating user's id.
			params.add(new BasicNameValuePair("UserId", userInfo.getUser_ID()));
			params.add(new BasicNameValuePair("user_list", userStr));
			BaseAsyncTask task = new BaseAsyncTask(this, params);
			task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAdd");
		}
	}

	@Override
	protected void onResume() {
		// Runs on first show and again on return from DelegationListActivity, so the grid reflects
		// any member changes made in the shared list.
		refreshDelegationInfo();
		super.onResume();
	}

	/**
	 * Rebuilds the grid with one DelegationInfo per organisation that has members. For example, an
	 * organisation with 3 members becomes (its name, 3), and one with 0 members is left out.
	 */
	private void refreshDelegationInfo() {
		delegationList.clear();
		for (DelegationDetailInfo info : delegationDetailList) {
			int num = info.getMemberList().size();
			if (num > 0) {
				DelegationInfo delegationInfo = new DelegationInfo(
						info.getDisName(), num);
				delegationList.add(delegationInfo);
			}
		}
		adapter.notifyDataSetChanged();
		// Returns the scroll view to the top after the grid contents change.
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetHuoDonginfo"
				.equals(method)) {
			try {
				// Only the first object of the reply is used; an empty array shows a failure toast
				// and leaves the fields blank.
				JSONArray array = new JSONArray(result);
				if (array.length() == 0)
					showToastMsg("获取活动信息失败");
				else {
					JSONObject obj = array.getJSONObject(0);
					title.setText(obj.getString("huodong_name"));
					// The type field shows the hdlx display text, while the code used for saving
					// is kept separately in typeCode.
					type.setText(obj.getString("hdlx"));					
					organizer.setText(obj.getString("huodong_zzdw"));
					startTime.setText(obj.getString("huodong_shijian_ks"));
					stopTime.setText(obj.getString("huodong_shijian_js"));
					place.setText(obj.getString("huodong_didian"));
					content.setText(obj.getString("huodong_shuoming"));
					typeCode = obj.getString("huodong_leixing");
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetOrg"
				.equals(method)) {
			try {
				// Organisations are appended to the shared list; each entry starts with whatever
				// member list its constructor builds.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++)
					delegationDetailList.add(new DelegationDetailInfo(array
							.getJSONObject(i)));
				// Members are fetched only after the organisations exist. Each member is attached
				// to its organisation by GUID, so a reply arriving earlier would find nothing to
				// match.
				if (activityId != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("huodongId", activityId));
					BaseAsyncTask task = new BaseAsyncTask(this, params);
					task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GethuodongUserlist");
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GethuodongUserlist"
				.equals(method)) {
			try {
				JSONArray array = new JSONArray(result);
				// Each member goes to the first organisation whose GUID equals the member's
				// RDDB_Org; a member with no matching organisation is dropped.
				for (int i = 0; i < array.length(); i++) {
					MemberInfo memberInfo = new MemberInfo(
							array.getJSONObject(i));
					for (DelegationDetailInfo info : delegationDetailList) {
						if (info.getGUID().equals(memberInfo.getRDDB_Org())) {
							info.getMemberList().add(memberInfo);
							break;
						}
					}
				}
				refreshDelegationInfo();
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-service.example:8099/appjiekout/jiekou/gonggong.asmx/GetDic"
				.equals(method)) {
			try {
				// Types are appended to the list the popup shows; until this reply arrives, the
				// popup has nothing to offer.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++)
					activityTypeList.add(new ActivityTypeInfo(array
							.getJSONObject(i)));
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongMod"
				.equals(method)) {
			try {
				// The reply is read as a count, and only a value above 0 counts as success;
				// RESULT_OK makes the list screen reload.
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("修改成功");
					setResult(RESULT_OK);
					finish();
				} else
					showToastMsg("修改失败");
			} catch (NumberFormatException e) {
				// A reply that is not a number is shown to the user as it is.
				showToastMsg(result);
				e.printStackTrace();
			}
		}
		else if ("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAdd"
				.equals(method)) {
			try {
				// Same rule as the edit reply: a count above 0 means the record was added.
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("添加成功");
					setResult(RESULT_OK);
					finish();
				} else
					showToastMsg("添加失败");
			} catch (NumberFormatException e) {
				showToastMsg(result);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Closes the keyboard before any popup opens, so it does not cover the popup.
		hideSoftInput();
		switch (v.getId()) {
		case R.id.type:
			typeSelectPopwindow.showAtLocation(type, Gravity.CENTER, 0, 0);
			break;
		case R.id.start_time:
			// A single date picker serves both time fields; setTextView chooses which field
			// receives the picked value.
			datePickPopwindow.setTextView(startTime);
			datePickPopwindow.showAtLocation(startTime, Gravity.CENTER, 0, 0);
			break;
		case R.id.stop_time:
			datePickPopwindow.setTextView(stopTime);
			datePickPopwindow.showAtLocation(stopTime, Gravity.CENTER, 0, 0);
			break;
		case R.id.person_layout:
			// Opens the participant picker. The counts shown here are rebuilt in onResume when it
			// returns.
			doStartActivityForResult(DelegationListActivity.class, 0);
			break;
		}

	}
}
