/*
 * Lists the members who have not checked in to one activity and lets a staff user remind or
 * contact any of them. init sends the activity id from the launching intent to the getuncomelist
 * endpoint, and onAsyncTaskResult parses the JSON array reply into memberList, which the anonymous
 * adapter draws row by row. Tapping a row stores that member in curMember and opens the
 * reminder-type popup. The popup's callback, onRemindTypeClick, reads curMember to send a push or
 * SMS alert, dial the member, or open a chat. Both network replies come back through
 * onAsyncTaskResult, told apart by the URL passed as the method name.
 */
package com.dravilix.npc.activity.admin.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder;
import com.dravilix.npc.view.popwindow.RemindTypePopwindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未签到列表页
 */
public class NotCheckinListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		TopBarHolder.OnTopBarClickListener, RemindTypePopwindow.OnRemindTypeChooseListener {
	
	/**
	 * Intent extra key the launching screen must set; its value is sent to the server as
	 * huodongid.
	 */
	public static String PARAM_ACTIVITY_ID = "param_activity_id";
	
	private RemindTypePopwindow remindTypePopwindow;
	private List<MemberInfo> memberList;
	private LayoutInflater inflater;
	
	/**
	 * Member whose row was tapped last; onItemClick sets it before showing the popup, so
	 * onRemindTypeClick acts on the row the user chose.
	 */
	private MemberInfo curMember;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_checkin);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(this);
		
		topBarHolder.setTitle("未签到列表");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);
		
		// Must exist before setAdapter below, because the adapter's getCount reads
		// memberList.size() as soon as the ListView asks for rows.
		memberList = new ArrayList<NotCheckinListActivity.MemberInfo>();
		
		ListView listview = (ListView)findViewById(R.id.listview);
		// A transparent selector means rows show no highlight when pressed.
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		remindTypePopwindow = new RemindTypePopwindow(this, this);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The activity id is taken straight from the intent extra, and the list is requested once
		// per onCreate.
		params.add(new BasicNameValuePair("huodongid", getIntent().getStringExtra(PARAM_ACTIVITY_ID)));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://api.service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/getuncomelist");
	}
	
	@Override
	public void onAsyncTaskResult(String method, String result) {
		if("http://api.service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/getuncomelist".equals(method)) {
			try {
				JSONArray array = new JSONArray(result);
				// Clearing before refilling makes a repeated reply replace the rows instead of
				// appending to them; if parsing throws partway, the rows parsed so far stay in the
				// list.
				memberList.clear();
				for(int i = 0; i < array.length(); i++) {
					memberList.add(new MemberInfo(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
			// Kept outside the try so the list is redrawn even when parsing failed, which shows
			// whatever rows were added before the exception.
			adapter.notifyDataSetChanged();
		} else if("http://api.service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/sendalert".equals(method)) {
			try {
				// The sendalert reply is a count sent as text: "1" gives the success toast, "0"
				// gives the failure toast, and a non-numeric reply such as "" falls into the
				// catch.
				int num = Integer.parseInt(result);
				if(num > 0) {
					showToastMsg("发送提醒成功");
				} else {
					showToastMsg("发送提醒失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes memberList directly, because the adapter maps rows one-to-one onto
		// that list.
		curMember = memberList.get(position);
		remindTypePopwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	private BaseAdapter adapter = new BaseAdapter(){
		
		@Override
		public int getCount() {
			// The row count follows memberList, so the view picks up changes only after
			// notifyDataSetChanged.
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are never fetched through getItem; getView and onItemClick read memberList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and a new one is inflated only when none is offered; the
			// three text views are looked up again on every call.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.not_checkin_list_item, null);
			}
			
			MemberInfo item = memberList.get(position);
			
			TextView name = (TextView)convertView.findViewById(R.id.name);
			name.setText(item.getRDDB_Name());
			
			TextView organizer = (TextView)convertView.findViewById(R.id.organizer);
			organizer.setText(item.getDBT_NAME());
			
			TextView phoneNum = (TextView)convertView.findViewById(R.id.phone_num);
			phoneNum.setText(item.getDianhua());
			
			return convertView;
		}
	};

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onRemindTypeClick(int type) {
		Intent intent;
		switch(type) {
			// A push alert sends the member guid with an empty phone, while the SMS case below
			// also sends the stored phone; both go to the same sendalert endpoint and differ only
			// in alerttype.
			case 1: // 推送提醒
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("rddb_guid", curMember.getRDDB_Guid()));
				params1.add(new BasicNameValuePair("rddb_phone", ""));
				params1.add(new BasicNameValuePair("alerttype", "tuisong"));
				BaseAsyncTask task = new BaseAsyncTask(this, params1);
				task.execute("http://api.service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/sendalert");
				break;
			case 2: // 短信提醒
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("rddb_guid", curMember.getRDDB_Guid()));
				params2.add(new BasicNameValuePair("rddb_phone", curMember.getDianhua()));
				params2.add(new BasicNameValuePair("alerttype", "duanxin"));
				BaseAsyncTask task2 = new BaseAsyncTask(this, params2);
				task2.execute("http://api.service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/sendalert");
				break;
			case 3: // 电话
				// An empty number is rejected before the tel: URI is built; ACTION_CALL places the
				// call directly rather than opening the dialer.
				if(CommenTool.isEmpty(curMember.getDianhua())) {
					showToastMsg("电话号码为空");
					return;
				}
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + curMember.getDianhua()));
				startActivity(intent);
				break;
			case 4: // 即时聊天
				// The chat screen receives the member's im value as userId;
				// overridePendingTransition(0, 0) turns off the transition animation.
				intent = new Intent(this, ChatActivity.class).putExtra("userId", curMember.getIm());
                startActivityForResult(intent, 0);
                overridePendingTransition(0, 0);
				break;
		}
	}

	/**
	 * One row of the getuncomelist reply, copied field by field from its JSON object.
	 */
	private class MemberInfo {
		
		private String RDDB_Guid;
		private String RDDB_Name;
		private String RDDB_Org;
		private String DBT_NAME;
		private String dianhua;
		private String im;
		
		/**
		 * getString throws JSONException if any of the six keys is missing, which ends the parsing
		 * loop in onAsyncTaskResult at that row; the huanxinhao key is stored as im.
		 */
		public MemberInfo(JSONObject obj) throws JSONException {
			this.RDDB_Guid = obj.getString("RDDB_GUID");
			this.RDDB_Name = obj.getString("RDDB_NAME");
			this.RDDB_Org = obj.getString("RDDB_Org");
			this.DBT_NAME = obj.getString("DBT_NAME");
			this.dianhua = obj.getString("dianhua");
			this.im = obj.getString("huanxinhao");
		}

		public String getRDDB_Guid() {
			return RDDB_Guid;
		}

		public String getRDDB_Name() {
			return RDDB_Name;
		}

		public String getRDDB_Org() {
			return RDDB_Org;
		}

		public String getDBT_NAME() {
			return DBT_NAME;
		}

		public String getDianhua() {
			return dianhua;
		}

		public String getIm() {
			return im;
		}
	}
}
