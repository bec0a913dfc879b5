/*
 * Lets the user choose members of one delegation, and keeps the choice in that delegation's own
 * member list, which is held by the CommenInfo singleton. The delegation is found by the index
 * passed in the intent. Its members are fetched asynchronously and arrive in onAsyncTaskResult,
 * where each fetched member is marked selected if an entry with the same RDDB_Guid is already in
 * the delegation's list. Row taps and the select-all top-bar button both flip flags on memberList
 * and update the delegation's list at the same time. DelegationListActivity refreshes on resume,
 * so its counts show the new choice.
 */
package com.dravilix.npc.activity.admin.activitymanage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.DelegationDetailInfo;
import com.dravilix.npc.data.DelegationDetailInfo.MemberInfo;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseMemberActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, AdapterView.OnItemClickListener{
	/**
	 * Intent extra key for the delegation's position in CommenInfo's delegation detail list; when
	 * the extra is absent the position defaults to 0.
	 */
	public static String PARAM_DELEGATION_INDEX = "param_delegation_index";
	
	private LayoutInflater inflater;
	private DelegationDetailInfo curDelegationInfo;
	private List<MemberInfo> memberList;//存放组内代表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_performance_record_list);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		topBarHolder.setTitle("代表选择");
		topBarHolder.setRightButton("", R.drawable.choose_member_select_all_img);
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);
		inflater = LayoutInflater.from(this);
		// The index from the intent is used directly, so List.get throws if it is outside the
		// shared list's range.
		curDelegationInfo = CommenInfo.getInstance().getDelegationDetailList().get(
				getIntent().getIntExtra(PARAM_DELEGATION_INDEX, 0));
		// Created before the adapter is attached because getCount reads memberList's size.
		memberList = new ArrayList<MemberInfo>();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server is asked for members by the delegation's DisBH value.
		params.add(new BasicNameValuePair("Org", curDelegationInfo.getDisBH()));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		// The reply comes back through onAsyncTaskResult, with this same URL as the method key.
		task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBlist");
	}
	
	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// Any change relabels the back button, which still only finishes the activity; changes are
		// already written into the shared list.
		topBarHolder.setLeftButton("完成", R.drawable.arrow_left);
		// The right button's selected state is the select-all toggle: each press inverts it and
		// applies the new state to every loaded member.
		topBarHolder.setRightButtonSelected(!topBarHolder.isRightButtonSelected());
		for(MemberInfo memberInfo : memberList){
			memberInfo.setSelected(topBarHolder.isRightButtonSelected());
		}
		adapter.notifyDataSetChanged();
		// The delegation's list is rebuilt from scratch: emptied, then filled with all loaded
		// members only when the toggle is now on, so turning it off leaves the list empty.
		curDelegationInfo.getMemberList().clear();
		if(topBarHolder.isRightButtonSelected()){
			curDelegationInfo.getMemberList().addAll(memberList);
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		// Replies to any other request are ignored.
		if("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBlist".equals(method)){
			try {
				JSONArray array = new JSONArray(result);
				for(int i = 0; i < array.length(); i++){
					MemberInfo memberInfo = new MemberInfo(array.getJSONObject(i));
					// Preselection matches by RDDB_Guid because each fetched member is a new
					// object, not one of the instances already stored in the delegation's list.
					for(MemberInfo selectInfo : curDelegationInfo.getMemberList()){
						if(selectInfo.getRDDB_Guid().equals(memberInfo.getRDDB_Guid())){
							memberInfo.setSelected(true);
							break;
						}
					}
					memberList.add(memberInfo);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		topBarHolder.setLeftButton("完成", R.drawable.arrow_left);
		MemberInfo memberInfo = memberList.get(position);
		memberInfo.setSelected(!memberInfo.isSelected());
		adapter.notifyDataSetChanged();
		// selectList is the delegation's shared list, so changes here are what
		// DelegationListActivity counts.
		List<MemberInfo> selectList = curDelegationInfo.getMemberList();
		if(memberInfo.isSelected()){
			selectList.add(memberInfo);
		}else{
			// When remove reports no equal entry (for example, an entry added during an earlier
			// visit that is a different instance), the loop removes the first entry whose
			// RDDB_Guid matches.
			if(!selectList.remove(memberInfo)){
				for(int i = 0; i < selectList.size(); i++){
					if(selectList.get(i).getRDDB_Guid().equals(memberInfo.getRDDB_Guid())){
						selectList.remove(i);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Rows are bound from memberList by position; getItem and getItemId return null and 0, so
	 * onItemClick reads memberList directly.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.choose_member_list_item, null);
				TextView delegation = (TextView) convertView.findViewById(R.id.delegation);
				// The delegation name is set only when a row is first inflated, because it is the
				// same for every row; recycled rows keep it.
				delegation.setText(curDelegationInfo.getDisName());
			}
			MemberInfo memberInfo = memberList.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(memberInfo.getRDDB_Name());
			ImageView select = (ImageView) convertView.findViewById(R.id.select);
			// Set on every bind so a recycled row never keeps the previous member's selection
			// state.
			select.setSelected(memberInfo.isSelected());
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
			return memberList.size();
		}
	};
}
