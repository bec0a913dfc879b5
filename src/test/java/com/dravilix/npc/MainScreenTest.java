/*
 * Checks the main screen: tab buttons and the pager stay in step, the push registration id reaches
 * NpcServer, back asks before leaving, and home tiles differ by role and open their screens. tile
 * clicks a grid item and returns the intent the app started; tests either read its extras or
 * launch it. Web screens are checked by the last URL their web view loaded. That URL is the tile's
 * page part with the user id and login ticket from userParams appended.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.npc.activity.H5Activity;
import com.dravilix.npc.activity.admin.activitymanage.ActivityManageListActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.activity.main.NewsActivity;
import com.dravilix.npc.activity.main.PerformanceStatisticsActivity;
import com.dravilix.npc.activity.main.SuggestionActivity;
import com.dravilix.npc.activity.member.performanceRecord.PerformanceRecordListActivity;
import com.dravilix.npc.commen.CommenInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {
	/**
	 * Base of every web page URL the app loads; tiles pass only the page part, and the loaded URL
	 * starts with this.
	 */
	private static final String H5 = "http://portal.example:8099/apph5/iphone/";

	private static GridView grid(Activity activity) {
		final GridView[] grid = new GridView[1];
		// The grid is filled after login data arrives. Waiting for both the view and at least one
		// child avoids clicking an empty grid.
		until(() -> (grid[0] = (GridView) activity.findViewById(R.id.gridview)) != null && grid[0].getChildCount() > 0);
		return grid[0];
	}

	private static Intent tile(Activity activity, int position) {
		grid(activity).performItemClick(null, position, 0);
		return nextStarted();
	}

	private static String badge(GridView grid) {
		// The badge is the num view in the first tile; a hidden badge counts as empty.
		TextView num = (TextView) grid.getChildAt(0).findViewById(R.id.num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String userParams() {
		// The query that web page URLs end with: the user id, then the login ticket as
		// MobileLoginId.
		return "UserID=" + CommenInfo.getInstance().getUserInfo().getUser_ID() + "&MobileLoginId="
				+ CommenInfo.getInstance().getUserInfo().getCheckTicket();
	}

	@Test
	public void tabsSwitchPagesPushIdIsSentAndBackAsksToLeave() throws Exception {
		// Push is initialised first so that a registration id exists for the app to send.
		JPushInterface.init(RuntimeEnvironment.getApplication());
		MainActivity main = login(REP, PASSWORD);
		ViewPager pager = (ViewPager) main.findViewById(R.id.ViewPager);
		click(main, R.id.button3);
		assertEquals(2, pager.getCurrentItem());
		click(main, R.id.button4);
		assertEquals(3, pager.getCurrentItem());
		click(main, R.id.button1);
		assertEquals(0, pager.getCurrentItem());
		// Paging directly also moves the selection to the matching tab button.
		pager.setCurrentItem(1);
		assertTrue(main.findViewById(R.id.button2).isSelected());

		// 1001 is the representative's user id; the push id reaches the server some time after
		// login, so this waits.
		until(() -> NpcServer.pushId("1001") != null);
		assertNotEquals("", NpcServer.pushId("1001"));
		assertEquals(JPushInterface.getRegistrationID(main), NpcServer.pushId("1001"));

		// Back is sent straight to onKeyDown to raise the leave dialog, and confirming the dialog
		// finishes the main screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(main::isFinishing);
	}

	@Test
	public void representativeHomeHasNineTilesAndPushRefreshesReminderBadge() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		GridView grid = grid(main);
		assertEquals(9, grid.getAdapter().getCount());
		// The sign-in entry is hidden for representatives and shown only to staff.
		assertEquals(View.GONE, main.findViewById(R.id.signin).getVisibility());
		// The reset data leaves the representative with a badge of 2 on the first tile.
		until(() -> "2".equals(badge(grid)));

		// another device checks the representative in to hd-0001
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://npc-api.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAddCheckIn").openConnection();
		// The request goes to the server directly with the representative's ticket, as another
		// device would send it.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("huodongId=hd-0001&userList=rddb-0001&CheckTicket="
					+ CommenInfo.getInstance().getUserInfo().getCheckTicket()).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		until(() -> true);
		// The check-in alone does not refresh the badge; it stays 2 until a push notification
		// broadcast makes the screen reload it as 1.
		assertEquals("2", badge(grid));
		main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.dravilix.npc"));
		until(() -> "1".equals(badge(grid)));

		Intent intent = tile(main, 0);
		assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
		// The extra holds only the page part ending in a question mark; H5Activity builds the full
		// URL from it.
		assertEquals("RDDB_huodongtixing.aspx?", intent.getStringExtra(H5Activity.PARAM_URL));
		assertEquals(PerformanceRecordListActivity.class.getName(), tile(main, 1).getComponent().getClassName());
	}

	@Test
	public void recreatedMainScreenStillShowsReminderBadge() throws Exception {
		login(REP, PASSWORD);
		// recreate destroys and rebuilds the screen, so the badge must be loaded again rather than
		// kept.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		GridView grid = grid(main);
		until(() -> "2".equals(badge(grid)));
	}

	@Test
	public void staffHomeHasSevenTilesAndSigninWithoutBadge() throws Exception {
		MainActivity main = login(STAFF, PASSWORD);
		GridView grid = grid(main);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.signin).getVisibility());
		// Staff get seven tiles and no badge on the first one.
		assertEquals("", badge(grid));
		assertEquals(ActivityManageListActivity.class.getName(), tile(main, 0).getComponent().getClassName());
		assertEquals("GZRY_lvzhiguanli.aspx?", tile(main, 1).getStringExtra(H5Activity.PARAM_URL));

		NewsActivity news = launch(tile(main, 6));
		grid(news).performItemClick(null, 0, 0);
		// Staff news tile 0 opens a list whose newstype differs from the representative's third
		// news item.
		assertEquals("GZRY_zhiqingzhizhenglist.aspx?newstype=010401&", nextStarted().getStringExtra(H5Activity.PARAM_URL));
	}

	@Test
	public void h5PageCarriesUserAndTicketAndClosesWhenServerHasNoParent() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		H5Activity h5 = launch(tile(main, 0));
		assertEquals(H5 + "RDDB_huodongtixing.aspx?" + userParams(), loaded(h5));
		// Back finishes the web screen when the server page has no parent page to return to.
		h5.onBackPressed();
		until(h5::isFinishing);
	}

	@Test
	public void statisticsDetailGoesBackToStatisticsPage() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		PerformanceStatisticsActivity stats = launch(tile(main, 2));
		assertEquals(H5 + "RDDB_lvzhitongjixq.aspx?" + userParams(), loaded(stats));
		// On the first page the right button reads its detail label. Pressing it loads the
		// analysis page and blanks the button.
		assertEquals("详情", text(stats, R.id.right_text));
		click(stats, R.id.right_text);
		assertEquals(H5 + "RDDB_lvzhitongjitouxi.aspx?" + userParams(), loaded(stats));
		assertEquals("", text(stats, R.id.right_text));

		// Back on the analysis page returns to the first page and restores the button instead of
		// finishing the screen.
		stats.onBackPressed();
		until(() -> "详情".equals(text(stats, R.id.right_text)));
		assertEquals(H5 + "RDDB_lvzhitongjixq.aspx?" + userParams(), loaded(stats));
		assertFalse(stats.isFinishing());
	}

	@Test
	public void suggestionListAndNewsTilesOpenTheirPages() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		SuggestionActivity suggestion = launch(tile(main, 8));
		// The ntt value is not fixed, so only the start of the URL is checked. Switching to the
		// list keeps the user query at the end.
		assertTrue(loaded(suggestion).startsWith(H5 + "RDDB_jianyi_add.aspx?typ=add&ntt="));
		click(suggestion, R.id.right_text);
		assertTrue(loaded(suggestion).startsWith(H5 + "RDDB_jianyi_list.aspx?ntt="));
		assertTrue(loaded(suggestion).endsWith("&" + userParams()));

		NewsActivity news = launch(tile(main, 6));
		grid(news).performItemClick(null, 2, 0);
		Intent intent = nextStarted();
		assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("RDDB_zhiqingzhizhenglist.aspx?newstype=010404&", intent.getStringExtra(H5Activity.PARAM_URL));
	}
}
