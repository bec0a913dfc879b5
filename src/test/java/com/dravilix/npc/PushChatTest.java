/*
 * Covers push and chat handling. It checks how an opened notification is routed depending on which
 * activity tops the task list, and that incoming messages and contact changes reach notifications
 * and the main screen's pages. It also checks that the notification setting silences messages
 * entirely or at night, judged by the default time zone. setTopActivity shapes the running-task
 * view the app reads, and arrive hands in a received message. RecordingActivity captures what the
 * web-service task reports back, on success or after NpcServer expires tickets.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.npc.activity.login.InitActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.activity.push.AwakeActivity;
import com.dravilix.npc.activity.push.PushReceiver;
import com.dravilix.npc.asynctask.EaseBaseAsyncTask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.chatuidemo.ui.BlacklistActivity;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.GroupsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import npcstub.NpcServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushChatTest extends AppTestBase {

	/**
	 * The service that askProfile calls; a failed call reports this same string as its method.
	 */
	private static final String PROFILE_URL = "http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBinfoByUserGuid";

	/** A chat screen that keeps what its web service calls answered. */
	public static class RecordingActivity extends BlacklistActivity {
		/**
		 * Body of the last successful call; failed holds the method of the last failed one.
		 */
		String result;
		String failed;

		@Override
		public void onAsyncTaskResult(String method, String result) {
			this.result = result;
		}

		@Override
		public void onAsyncTaskFail(String method) {
			failed = method;
		}
	}

	/**
	 * Makes the activity manager report a single task whose top and base are cls, so the app sees
	 * that activity in front.
	 */
	private static void setTopActivity(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when the tree has none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = listIn(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	/** The list on one page of the main screen. */
	private static ListView listOnPage(MainActivity main, int page) {
		// Pager fragments use the tag form "android:switcher:<pager id>:<position>"; a page never
		// created has no fragment, and the call then fails.
		return listIn(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":" + page).getView());
	}

	/**
	 * Counts every notification posted so far, not only the newest.
	 */
	private static int notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/**
	 * Hands the chat manager a received text message from the given user, as on delivery.
	 */
	private static void arrive(String from) {
		EMClient.getInstance().chatManager().onMessageArrived(EMMessage.createReceiveMessage(from, "明天上午九点开会"));
	}

	/**
	 * Sends a single UserGuid parameter; the task reports back through screen's callbacks.
	 */
	private static void askProfile(RecordingActivity screen) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserGuid", "rddb-0001"));
		new EaseBaseAsyncTask(screen, params).execute(PROFILE_URL);
	}

	/** A fixed-offset zone in which the hour is now the given one. */
	private static TimeZone zoneAt(int hour) {
		// The offset is (hour − current UTC hour) mod 24, made non-negative. For hour 23 at UTC
		// 05, that is 18, which above 12 becomes −6, giving "GMT-06:00", where the time is 23.
		int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
		return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset));
	}

	@Test
	public void openedNotificationWakesRunningAppOrStartsLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		assertEquals(PushReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(opened, 0).get(0).activityInfo.name);

		// With no running task the app is started afresh from its launcher entry.
		app.sendBroadcast(opened);
		Intent start = nextStarted();
		assertEquals(InitActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, start.getAction());
		assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));

		// With the main screen in front, the same broadcast only brings the app forward.
		setTopActivity(MainActivity.class);
		app.sendBroadcast(opened);
		assertEquals(AwakeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void incomingMessageNotifiesAndShowsInConversationList() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		click(main, R.id.button2);
		ListView list = listOnPage(main, 1);
		arrive("npc13800000002");
		assertEquals(1, notifications());
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("npc13800000002", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
	}

	@Test
	public void listsChangedOnAnotherTabAreCurrentWhenShown() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		arrive("npc13800000002");
		click(main, R.id.button2);
		// The message arrived before the conversation page was shown, yet it is listed when the
		// page appears.
		assertEquals(1, listOnPage(main, 1).getAdapter().getCount());

		// Contacts change while another tab is shown; the contacts page must reflect each change
		// when selected again.
		click(main, R.id.button4);
		EMClient.getInstance().contactManager().onContactAdded("npc13800000003");
		click(main, R.id.button3);
		ListView contacts = listOnPage(main, 2);
		assertEquals(1, contacts.getAdapter().getCount());
		click(main, R.id.button4);
		EMClient.getInstance().contactManager().onContactDeleted("npc13800000003");
		click(main, R.id.button3);
		assertEquals(0, contacts.getAdapter().getCount());
	}

	@Test
	public void pushSettingNeverOrNotAtNightKeepsQuiet() throws Exception {
		login(REP, PASSWORD);
		DemoModel model = DemoHelper.getInstance().getModel();
		// Setting 2 silences every message, and setting 1 silences only at night: 23:00 stays
		// quiet, while 12:00 notifies.
		model.setSettingMsgNotification(2);
		arrive("npc13800000002");
		assertEquals(0, notifications());

		model.setSettingMsgNotification(1);
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(zoneAt(23));
			arrive("npc13800000003");
			assertEquals(0, notifications());
			TimeZone.setDefault(zoneAt(12));
			arrive("npc13800000004");
			assertEquals(1, notifications());
		} finally {
			// The default zone is JVM-wide, so it is restored even if an assertion fails.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void deletedContactClosesItsChatAndNewGroupIsListed() throws Exception {
		login(REP, PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("userId", "npc13800000002")).setup().get();
		EMClient.getInstance().contactManager().onContactDeleted("npc13800000002");
		until(chat::isFinishing);
		assertEquals("npc13800000002" + app.getString(R.string.have_you_removed), ShadowToast.getTextOfLatestToast());

		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		// The groups screen is reported as in front before the group is added.
		setTopActivity(GroupsActivity.class);
		EMClient.getInstance().groupManager().onGroupAdded("中山区代表团");
		ListView list = listIn(groups.getWindow().getDecorView());
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("中山区代表团", list.getAdapter().getItem(0));
	}

	@Test
	public void chatSideCallsGetProfileAndExpiredTicketFails() throws Exception {
		login(REP, PASSWORD);
		// Waits for the current user's nickname to load after login before calling the service.
		until(() -> "王建国".equals(DemoHelper.getInstance().getUserProfileManager().getCurrentUserNick()));

		RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		askProfile(screen);
		until(() -> screen.result != null);
		assertEquals("中山区代表团", new JSONArray(screen.result).getJSONObject(0).getString("DBT_NAME"));

		// After tickets expire, the same call fails, shows the network error toast and reports
		// PROFILE_URL.
		NpcServer.expireTickets();
		askProfile(screen);
		waitToast("接口调用异常，请检查您的网络状况");
		assertEquals(PROFILE_URL, screen.failed);
	}
}
