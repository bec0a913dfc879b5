/*
 * Hosts the app's four main pages (home, conversations, contacts and the user's own page) in a
 * ViewPager and keeps it in step with the bottom bar, whose indices are one higher than the page
 * indices. It connects the chat SDK: a message listener added in onResume and removed in onStop, a
 * contact listener, and a local broadcast receiver for contact and group changes that lives from
 * init until onDestroy. Async replies are dispatched by request URI to the right fragment or to a
 * toast. Activity results handle QR check-in, page switches and logout, and the class also manages
 * the version-update prompt and exit confirmation.
 */
package com.dravilix.npc.activity.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.ContactListFragment;
import com.hyphenate.chatuidemo.ui.ConversationListFragment;
import com.hyphenate.chatuidemo.ui.GroupsActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.admin.checkin.ScanActivity;
import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.mine.MineFragment;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.asynctask.DoUpdateAsyncTask;
import com.dravilix.npc.commen.CommenInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private HomeFragment homeFragment;
	private ConversationListFragment conversationListFragment;
	private ContactListFragment contactListFragment;
	private LocalBroadcastManager broadcastManager;
	private ViewPager viewPager;
	private BroadcastReceiver broadcastReceiver;
	private MineFragment mineFragment;
	private String updateUrl;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout goes in before the base class's onCreate runs.
		setContentView(R.layout.activity_main);
		
		// 不恢复旧的Fragment，页面和init中新建的Fragment是同一组
		super.onCreate(null);

		init();
	}

	private void init()
	{
		// Bar index 1 matches page 0, the home page the pager opens on.
		bottomBarHolder.setSelected(1);
		
		homeFragment = new HomeFragment();
		conversationListFragment = new ConversationListFragment();
		contactListFragment = new ContactListFragment();
		mineFragment = new MineFragment();

		// This order fixes the page indices that the broadcast receiver, refreshUIWithMessage and
		// the result codes 11 to 14 all rely on.
		mFragments.add(homeFragment);
		mFragments.add(conversationListFragment);
		mFragments.add(contactListFragment);
		mFragments.add(mineFragment);

		FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public Fragment getItem(int position)
			{
				// Hands out the same instances kept in mFragments, so homeFragment and
				// mineFragment are the live pages that onAsyncTaskResult calls into.
				return mFragments.get(position);
			}

			@Override
			public int getCount()
			{
				return mFragments.size();
			}
		};

		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(this);
		
		registerBroadcastReceiver();
		
		//This method will be invoked when receiving the contact related events.
		EMClient.getInstance().contactManager().setContactListener(new MyContactListener());
		
		// 上传极光推送id到后台
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the push registration ID with the user ID so the server can reach this device.
		params.add(new BasicNameValuePair("phoneID", JPushInterface.getRegistrationID(this)));
		params.add(new BasicNameValuePair("UserId", userInfo.getUser_ID()));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute(BaseAsyncTask.COMMEN_ADDRESS + "setappENS");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		unregisterBroadcastReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.pushActivity(this);
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	protected void onStop() {
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.popActivity(this);
		
		super.onStop();
	}
	
	/**
	 * 注册监听联系人和群组变化的广播接收器
	 */
	private void registerBroadcastReceiver(){
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("action_contact_changed");
	    intentFilter.addAction("action_group_changed");
	    broadcastReceiver = new BroadcastReceiver() {
	        
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // 刷新当前显示的列表
	            if(viewPager.getCurrentItem() == 1){
	            	if(conversationListFragment != null){
	            		conversationListFragment.refresh();
	            	}
	            }else if(viewPager.getCurrentItem() == 2){
	            	if(contactListFragment != null){
	            		contactListFragment.refresh();
	            	}
	            }
	            String action = intent.getAction();
	            if(action.equals("action_group_changed")){
	                // Group changes also refresh the open group list, but only when GroupsActivity
	                // is the top activity, so its static instance is in use.
	                if (EaseCommonUtils.getTopActivity(MainActivity.this).equals(GroupsActivity.class.getName())) {
                        GroupsActivity.instance.onResume();
                    }
	            }
	            
	        }
	    };
	    broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
     * unregister broadcast receiver
     */
    private void unregisterBroadcastReceiver(){
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Turns the 0-based page into the 1-based bar index; for example, page 2 (contacts)
		// selects bar 3.
		bottomBarHolder.setSelected(position + 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String scanResult;
		String[] index;
		
		// Switches on resultCode, not requestCode, so every child started for result reports back
		// through its code.
		switch (resultCode)
		{
		case RESULT_OK:
			scanResult = data.getStringExtra(ScanActivity.SCAN_RESULT);
			// Expects a scan text of the form "id:marker". For example, "A12:" followed by the
			// marker splits into two parts, and "A12" is sent as huodongId. Text with no colon or
			// with extra colons does not split into exactly two parts, so it gives the error
			// toast.
			index = scanResult.split(":");
			if (index.length == 2 && "示例机构履职系统活动ID".equals(index[1]))
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("huodongId", index[0]));
				params.add(new BasicNameValuePair("userList", userInfo.getUser_GUID()));
				BaseAsyncTask task = new BaseAsyncTask(this, params);
				task.execute(BaseAsyncTask.GONGZUORENYUAN_ADDRESS + "HuoDongAddCheckIn");
			}
			else
			{
				showToastMsg("二维码错误");
			}
			break;
		// 切换到对应页面
		case 11:
		case 12:
		case 13:
		case 14:
			// Codes 11 to 14 map to pages 0 to 3; for example, 13 opens page 2.
			viewPager.setCurrentItem(resultCode - 11);
			break;
		case 15:
			// Goes through the same steps as logout(): clear the user, sign out of chat, open
			// login, then finish.
			CommenInfo.getInstance().setUserInfo(null);
			// 下线环信账号
			DemoHelper.getInstance().logout(false, null);
			// 退出当前Activity
			doStartActivity(LoginActivity.class);
			doFinish();
			break;
		}
	}
	
	@Override
	protected void logout()
	{		
		CommenInfo.getInstance().setUserInfo(null);

		// 下线环信账号
		DemoHelper.getInstance().logout(false, null);
		
		// 退出当前Activity
		doStartActivity(LoginActivity.class);
		doFinish();
	}

	@Override
	public void onBottomBarClick(int type)
	{
		viewPager.setCurrentItem(type - 1);
	}

	@Override
	public void onAsyncTaskResult(String uri, String result)
	{
		// Reply to the reminder-count request sent by HomeFragment. A negative number gives a
		// failure toast, and text that is not a number gives an error toast.
		if ((BaseAsyncTask.RENDADAIBIAO_ADDRESS + "get_HDTXSL").equals(uri))
		{
			// 获取活动提醒数量
			try
			{
				int data = Integer.parseInt(result);
				if (data >= 0)
				{
					// 显示数量
					homeFragment.onActivityNumReceived(data);
				}
				else
				{
					showToastMsg("获取活动提醒数量失败");
				}
			}
			catch (NumberFormatException e)
			{
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
		else if ("http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBinfoByUserGuid".equals(uri))
		{
			// 获取用户个人信息
			mineFragment.onRDDBinfoReceived(result);
		}
		else if ((BaseAsyncTask.GONGZUORENYUAN_ADDRESS + "HuoDongAddCheckIn").equals(uri))
		{
			// 提交签到信息
			try
			{
				int data = Integer.parseInt(result);
				// Check-in counts as successful only for a positive number; zero or a negative
				// number gives the failure toast.
				if (data > 0)
				{
					showToastMsg("签到成功");
				}
				else
				{
					showToastMsg("签到失败");
				}
			}
			catch (NumberFormatException e)
			{
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onVersionInfoReceived(int versionCode, String versionName, String downloadUrl, int needLogout)
	{
		// Kept in fields because the dialog's confirm button reads them later, after this method
		// has returned.
		updateUrl = downloadUrl;
		fileName = versionName;

		// 检查更新
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0); // 获取当前版本号
			// Updates only when the server's code is higher; for example, installed 5 against
			// server 6 shows the prompt, while 6 against 6 shows the up-to-date toast.
			if (packageInfo.versionCode < versionCode)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("检测到有新版本，是否升级？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						DoUpdateAsyncTask task = new DoUpdateAsyncTask(MainActivity.this);
						// The thread-pool executor lets the download run alongside other
						// AsyncTasks instead of waiting behind them in the default serial queue.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateUrl, fileName);
					}
				});
				builder.setNeutralButton("取消", null);
				builder.show();
			}
			else
			{
				showToastMsg("当前已是最新版本");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			showToastMsg("无法获取版本信息");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;

		// Back shows an exit confirmation instead of going to super. Confirming clears the user
		// and signs out of chat before finishing; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否退出？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CommenInfo.getInstance().setUserInfo(null);
					// 下线环信账号
					DemoHelper.getInstance().logout(false, null);
					MainActivity.this.finish();
				}
			});
			builder.setNeutralButton("取消", null);
			builder.show();
		}
		else
			flag = super.onKeyDown(keyCode, event);

		return flag;
	}
	
	EMMessageListener messageListener = new EMMessageListener() {
		
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			for (EMMessage message : messages) {
		    	// Each message goes to the SDK notifier first, and then the list is refreshed once
		    	// for the whole batch.
		    	DemoHelper.getInstance().getNotifier().onNewMsg(message);
		    }
		    refreshUIWithMessage();
		}
		
		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};
	
	private void refreshUIWithMessage() {
		// Posted with runOnUiThread so the views are touched on the UI thread, whatever thread
		// delivered the messages.
		runOnUiThread(new Runnable() {
			public void run() {
				// refresh conversation list
				if(viewPager.getCurrentItem() == 1){
	            	if(conversationListFragment != null){
	            		conversationListFragment.refresh();
	            	}
	            }
			}
		});
	}
	
	public class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(String username) {}
		@Override
		public void onContactDeleted(final String username) {
		    runOnUiThread(new Runnable() {
				public void run() {
					// Closes the open chat only when it is with the contact just deleted, after a
					// toast naming that contact.
					if (ChatActivity.activityInstance != null && ChatActivity.activityInstance.toChatUsername != null &&
							username.equals(ChatActivity.activityInstance.toChatUsername)) {
						Toast.makeText(MainActivity.this, ChatActivity.activityInstance.getToChatUsername() + getResources().getString(R.string.have_you_removed), Toast.LENGTH_LONG)
								.show();
						ChatActivity.activityInstance.finish();
					}
				}
			});
		}
		@Override
		public void onContactInvited(String username, String reason) {}
		@Override
		public void onContactAgreed(String username) {}
		@Override
		public void onContactRefused(String username) {}

	}
}
