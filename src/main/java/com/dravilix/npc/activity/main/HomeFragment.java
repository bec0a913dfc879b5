/*
 * Shows the home screen as a grid of feature tiles, where the labels, icons and click targets all
 * depend on whether the signed-in user's member type is "301". For that member type, the fragment
 * asks the server for the activity-reminder count on every resume and on every push notification
 * received while it is resumed. The reply arrives through the host activity's onAsyncTaskResult,
 * which passes it to onActivityNumReceived; that method stores the count and redraws the grid, so
 * tile 0 shows a badge. The push receiver is registered in onResume and unregistered in onPause,
 * so it only listens while the fragment is visible.
 */
package com.dravilix.npc.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.H5Activity;
import com.dravilix.npc.activity.admin.activitymanage.ActivityManageListActivity;
import com.dravilix.npc.activity.admin.checkin.CheckinListActivity;
import com.dravilix.npc.activity.member.performanceRecord.PerformanceRecordListActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Kept in step with images by index, and its order fixes the positions that onItemClick
	 * switches on.
	 */
	private String[] names;
	private int[] images;
	private LayoutInflater inflater;
	private UserInfo userInfo;
	/**
	 * 活动提醒数量
	 */
	private int activityNum;
	/**
	 * Gets its action and category in init, so it is only ready for onResume once onCreateView has
	 * run.
	 */
	private IntentFilter intentFilter = new IntentFilter();

	/**
	 * Reads names, images and inflater directly, so it only works after onCreateView and init have
	 * filled them in.
	 */
	private BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycles views the grid hands back, which is why the badge below is always either
			// shown or set to GONE: otherwise a recycled tile could keep an old badge.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.home_item, null);

			TextView textView = (TextView) convertView.findViewById(R.id.item_text);
			textView.setText(names[position]);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);

			TextView num = (TextView) convertView.findViewById(R.id.num);
			if (position == 0 && activityNum > 0)
			{
				num.setVisibility(View.VISIBLE);
				num.setText("" + activityNum);
			}
			else
			{
				num.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			// The grid click handling works only from the position, so no real IDs or items are
			// needed.
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public int getCount()
		{
			return names.length;
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only notifications with the SDK's received action count, and only for member type
			// "301"; any other user gets no badge refresh.
			if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()) && "301".equals(userInfo.getMember_Type()))
			{
				// 将消息更新到UI
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("rddb_guid", userInfo.getUser_GUID()));
				// Sends the same request as onResume, and the host must be a BaseActivity because
				// the reply is routed back through it.
				BaseAsyncTask task = new BaseAsyncTask((BaseActivity) getActivity(), params);
				task.execute(BaseAsyncTask.RENDADAIBIAO_ADDRESS + "get_HDTXSL");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept for the adapter, which inflates tiles later while the grid scrolls.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		init(view);
		return view;
	}

	private void init(View view)
	{
		ImageView signin = (ImageView) view.findViewById(R.id.signin);
		signin.setOnClickListener(this);

		// Every later method reads userInfo, so they all depend on this call from onCreateView
		// having run first.
		userInfo = CommenInfo.getInstance().getUserInfo();

		// 根据成员类型加载数据
		if ("301".equals(userInfo.getMember_Type()))
		{
			// The check-in button is hidden for member type "301", so only other users can reach
			// onClick.
			signin.setVisibility(View.GONE);
			names = new String[] { "活动提醒", "履职记录", "履职统计", "共享空间", "代表风采", "通知通报", "知情知政", "调查问卷", "建议意见" };
			images = new int[] { R.drawable.home_activity_remind, R.drawable.home_performance_record, R.drawable.home_performance_statistics, R.drawable.home_share, R.drawable.home_information,
					R.drawable.home_notification, R.drawable.home_news, R.drawable.home_question, R.drawable.home_suggestion };
		}
		else
		{
			names = new String[] { "活动管理", "履职管理", "履职统计", "共享空间", "代表信息", "通知通报", "知情知政" };
			images = new int[] { R.drawable.home_activity_remind, R.drawable.home_performance_record, R.drawable.home_performance_statistics, R.drawable.home_share, R.drawable.home_information,
					R.drawable.home_notification, R.drawable.home_news };
		}

		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		// The category narrows the system broadcast so the receiver only gets intents that also
		// carry this package category.
		intentFilter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		intentFilter.addCategory("com.dravilix.npc");
	}

	@Override
	public void onResume()
	{
		// 是否代表成员登录
		if ("301".equals(userInfo.getMember_Type()))
		{
			// 获取活动提醒数量
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("rddb_guid", userInfo.getUser_GUID()));
			BaseAsyncTask task = new BaseAsyncTask((BaseActivity) getActivity(), params);
			task.execute(BaseAsyncTask.RENDADAIBIAO_ADDRESS + "get_HDTXSL");
		}

		// Balanced by the unregister in onPause; registering twice without a pause would break
		// that pairing.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		super.onResume();
	}

	@Override
	public void onPause()
	{
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

	public void onActivityNumReceived(int number)
	{
		// Setting the count alone does not change the screen; notifyDataSetChanged calls getView
		// again so tile 0 shows or hides its badge.
		this.activityNum = number;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BaseActivity activity = (BaseActivity) getActivity();

		if ("301".equals(userInfo.getMember_Type()))
		{
			switch (position)
			{
			case 0: // 活动提醒
				// The last argument, 1, is the same tab index that cases 2 and 8 put in their
				// intents by hand.
				activity.startH5Activity("RDDB_huodongtixing.aspx?", names[position], 1);
				break;
			case 1: // 履职记录
				activity.doStartActivityForResult(PerformanceRecordListActivity.class, 0);
				break;
			case 2: // 履职统计
				// Built by hand rather than through startH5Activity because it opens a different
				// activity class, though it passes the same URL, title and tab extras;
				// overridePendingTransition(0, 0) turns off the switch animation.
				Intent intent = new Intent(activity, PerformanceStatisticsActivity.class);
				intent.putExtra(H5Activity.PARAM_URL, "RDDB_lvzhitongjixq.aspx?");
				intent.putExtra(H5Activity.PARAM_TITLE, names[position]);
				intent.putExtra(H5Activity.PARAM_TAB_INDEX, 1);
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(0, 0);
				break;
			case 3: // 共享空间
				activity.startH5Activity("RDDB_gongxiangkongjianM.aspx?", names[position], 1);
				break;
			case 4: // 代表风采
				activity.startH5Activity("RDDB_daibiaofengcai.aspx?", names[position], 1);
				break;
			case 5: // 通知通报
				activity.startH5Activity("RDDB_tongzhitongbao.aspx?", names[position], 1);
				break;
			case 6: // 知情知政
				activity.doStartActivityForResult(NewsActivity.class, 0);
				break;
			case 7: // 调查问卷
				activity.startH5Activity("RDDB_wenjuandati.aspx?", names[position], 1);
				break;
			case 8: // 建议意见
				// Reuses the intent variable declared in case 2, which is in scope for the whole
				// switch. The URL carries the current time formatted by SuggestionActivity.format,
				// so each new suggestion page gets its own timestamp.
				intent = new Intent(activity, SuggestionActivity.class);
				intent.putExtra(H5Activity.PARAM_URL, "RDDB_jianyi_add.aspx?typ=add&ntt=" + SuggestionActivity.format.format(new Date()) + "&");
				intent.putExtra(H5Activity.PARAM_TITLE, names[position]);
				intent.putExtra(H5Activity.PARAM_TAB_INDEX, 1);
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(0, 0);
				break;
			}
		}
		else
		{
			switch (position)
			{
			case 0: // 活动管理
				activity.doStartActivityForResult(ActivityManageListActivity.class, 0);
				break;
			case 1: // 履职管理
				activity.startH5Activity("GZRY_lvzhiguanli.aspx?", names[position], 1);
				break;
			case 2: // 履职统计
				activity.startH5Activity("GZRY_lvzhitongji.aspx?", names[position], 1);
				break;
			case 3: // 共享空间
				activity.startH5Activity("GZRY_gongxiangkongjianM.aspx?", names[position], 1);
				break;
			case 4: // 代表信息
				activity.startH5Activity("GZRY_daibaoxinxi.aspx?", names[position], 1);
				break;
			case 5: // 通知通报
				activity.startH5Activity("GZRY_tongzhitongbao.aspx?", names[position], 1);
				break;
			case 6: // 知情知政
				activity.doStartActivityForResult(NewsActivity.class, 0);
				break;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Starts the check-in list for result; MainActivity is the host that receives the result
		// code.
		case R.id.signin:
			BaseActivity activity = (BaseActivity) getActivity();
			activity.doStartActivityForResult(CheckinListActivity.class, 0);
			break;
		}
	}
}
