/*
 * Drives the mine tab and the screens it opens: profile and avatar, push setting, card, password
 * and gesture changes, update check, feedback, logout and expired-ticket handling. mine signs in,
 * switches to the fourth tab through button4 and waits for its views. Sub-screens are followed,
 * and their results are returned to the main screen, which reacts by switching tabs or going back
 * to login. The checks read UserLoginDB, SharedPreferenceInfo, files on external storage and
 * NpcServer records.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dravilix.npc.activity.H5Activity;
import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.activity.mine.AboutActivity;
import com.dravilix.npc.activity.mine.CAActivity;
import com.dravilix.npc.activity.mine.CardActivity;
import com.dravilix.npc.activity.mine.CodeDownloadActivity;
import com.dravilix.npc.activity.mine.FeedbackActivity;
import com.dravilix.npc.activity.mine.ModifyPasswordActivity;
import com.dravilix.npc.activity.mine.SetGestureActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.commen.SharedPreferenceInfo;
import com.dravilix.npc.data.db.UserLoginDB;
import com.dravilix.npc.data.db.UserLoginInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.BlacklistActivity;

import java.io.File;
import java.util.Arrays;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTestBase {

	private static MainActivity mine(String user) throws Exception {
		MainActivity main = login(user, PASSWORD);
		click(main, R.id.button4);
		// The mine page's views may not exist right after the tab switch, so this waits until
		// logout can be found.
		until(() -> main.findViewById(R.id.logout) != null);
		return main;
	}

	private static File photo(String name) {
		// Downloaded photos are kept under this external storage directory, named after the member
		// id.
		return new File(Environment.getExternalStorageDirectory(), "rendadaibiao/photo/user_info/" + name);
	}

	private static String loadedUrl(Activity h5) {
		return shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Unlike LoginTest's draw, cells are found by child position, so cell 1 is child 0, and the
	 * view is assumed to be laid out already. It sends DOWN at the first cell, MOVE for each later
	 * cell, then UP at the last.
	 */
	private static void draw(Activity activity, int... cells) {
		ViewGroup group = (ViewGroup) activity.findViewById(R.id.gestureview);
		View cell = null;
		for (int i = 0; i < cells.length; i++) {
			cell = group.getChildAt(cells[i] - 1);
			touch(group, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cell);
		}
		touch(group, MotionEvent.ACTION_UP, cell);
	}

	private static void touch(ViewGroup group, int action, View cell) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (cell.getLeft() + cell.getRight()) / 2f,
				(cell.getTop() + cell.getBottom()) / 2f, 0);
		group.dispatchTouchEvent(event);
		// Each event is recycled once it has been dispatched.
		event.recycle();
	}

	@Test
	public void mineShowsProfileAvatarAndChangesPushSetting() throws Exception {
		MainActivity main = mine(REP);
		assertEquals(REP, text(main, R.id.name));
		ImageView image = (ImageView) main.findViewById(R.id.image);
		until(() -> image.getDrawable() != null);
		// Showing the avatar also saves it as a file named after the member id.
		assertTrue(photo("rddb-0001.png").exists());

		assertEquals("开启", text(main, R.id.push_text));
		click(main, R.id.push_setting);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Choosing the night option closes the popup, updates the label and stores setting 1 in
		// the chat model.
		popup.getContentView().findViewById(R.id.night_open).performClick();
		assertFalse(popup.isShowing());
		assertEquals("只在夜间开启(22:00-7:00)", text(main, R.id.push_text));
		assertEquals(1, DemoHelper.getInstance().getModel().getSettingMsgNotification());
	}

	@Test
	public void mineEntriesOpenTheirScreens() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.black_list);
		follow(BlacklistActivity.class);
		click(main, R.id.code_download);
		follow(CodeDownloadActivity.class);
		click(main, R.id.ca);
		follow(CAActivity.class);
		click(main, R.id.about);
		// The about screen shows the app version.
		assertEquals("1.0", text(follow(AboutActivity.class), R.id.tv_version));
		click(main, R.id.help);
		H5Activity help = follow(H5Activity.class);
		assertEquals("http://portal.example:8099/apph5/iphone/RDDB_helper.aspx?UserID=1001&MobileLoginId="
				+ CommenInfo.getInstance().getUserInfo().getCheckTicket(), loadedUrl(help));
		// The help page keeps the bottom bar with the mine tab selected. Tapping the third tab
		// finishes it, and main switches to index 2.
		assertTrue(help.findViewById(R.id.button4).isSelected());
		click(help, R.id.button3);
		returnResult(main, help);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.ViewPager)).getCurrentItem());
	}

	@Test
	public void staffHasNoCardAndGetsStaffHelp() throws Exception {
		MainActivity main = mine(STAFF);
		assertEquals(View.GONE, main.findViewById(R.id.card).getVisibility());
		click(main, R.id.help);
		// Staff get a different help page, carrying the staff user id 2001.
		assertTrue(loadedUrl(follow(H5Activity.class)).contains("/GZRY_helper.aspx?UserID=2001&"));
	}

	@Test
	public void modifyPasswordThenLoginWithTheNewOne() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.modify_password);
		ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
		type(modify, R.id.oldpassword, PASSWORD);
		type(modify, R.id.newpassword, "654321");
		type(modify, R.id.newpassword_again, "654320");
		click(modify, R.id.commit);
		// The mismatch is reported at once, with no looper step, so the toast is read without
		// waiting.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.newpassword_again, "654321");
		click(modify, R.id.commit);
		waitToast("保存成功");
		assertTrue(modify.isFinishing());
		// The new password replaces the saved one, and a fresh login with it reaches the main
		// screen.
		assertEquals("654321", new UserLoginDB(modify).getUserInfo(REP).getPassword());
		login(REP, "654321");
	}

	@Test
	public void setGestureDrawnTwiceIsSaved() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.set_gesture);
		SetGestureActivity set = follow(SetGestureActivity.class);
		draw(set, 1, 2, 3, 6);
		// After the first drawing the prompt asks for the pattern again; a second matching drawing
		// saves it.
		assertEquals("请再一次绘制解锁图案", text(set, R.id.text));
		draw(set, 1, 2, 3, 6);
		waitToast("修改成功");
		assertTrue(set.isFinishing());
		// The pattern is stored as its cell numbers in drawing order.
		assertEquals("1236", new UserLoginDB(set).getUserInfo(REP).getGesture());
	}

	@Test
	public void gestureRepeatMustMatchAndOldPatternHasLimitedTries() throws Exception {
		login(REP, PASSWORD);
		SetGestureActivity set = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
		draw(set, 1, 2, 3);
		draw(set, 1, 5, 9);
		// A repeat that differs from the first drawing is refused with a mismatch prompt.
		assertEquals("两次密码不一致", text(set, R.id.text));

		UserLoginDB db = new UserLoginDB(set);
		UserLoginInfo info = db.getUserInfo(REP);
		// Seeding a saved pattern in the database makes a new set screen ask for that old pattern
		// first.
		info.setArray(new int[] { 7, 5, 3 });
		db.insertOrUpdate(info);
		set = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
		assertEquals("请绘制旧的解锁图案", text(set, R.id.text));
		draw(set, 7, 5, 3);
		assertEquals("请绘制新的解锁图案", text(set, R.id.text));

		set = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
		// After five wrong tries, even the correct old pattern gets the same error prompt.
		for (int i = 0; i < 5; i++)
			draw(set, 1, 2);
		assertEquals("密码错误，请重新输入", text(set, R.id.text));
		draw(set, 7, 5, 3);
		assertEquals("密码错误，请重新输入", text(set, R.id.text));
	}

	@Test
	public void updateCheckSaysLatestOrOffersNewVersion() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.update);
		waitToast("当前已是最新版本");
		// Raising the server version makes the same button offer an upgrade dialog instead of the
		// up-to-date toast.
		NpcServer.setVersion(2);
		click(main, R.id.update);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("检测到有新版本，是否升级？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void feedbackIsSentAndEmptyOneRefused() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.feedback);
		FeedbackActivity feedback = follow(FeedbackActivity.class);
		click(feedback, R.id.commit);
		// Empty text is refused at once, so the toast appears without a looper step.
		assertEquals("请输入你的问题和建议", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.edittext, "建议增加会议资料下载");
		click(feedback, R.id.commit);
		waitToast("提交成功");
		assertTrue(feedback.isFinishing());
		// The server records feedback as the user id followed by the text.
		assertEquals(Arrays.asList("1001: 建议增加会议资料下载"), NpcServer.feedback());
	}

	@Test
	public void logoutClearsUserChatAndSavedPassword() throws Exception {
		SharedPreferenceInfo prefs = new SharedPreferenceInfo(RuntimeEnvironment.getApplication());
		// Remember is on before login so the password is saved, which lets the check after logout
		// show it cleared.
		prefs.setRemember(true);
		MainActivity main = mine(REP);
		assertEquals(PASSWORD, prefs.getPassword());
		click(main, R.id.logout);
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", text(login, R.id.password));
		assertEquals("", prefs.getPassword());
		assertNull(CommenInfo.getInstance().getUserInfo());
		assertNull(EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void cardShowsRepresentativeAndQrCode() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.card);
		CardActivity card = follow(CardActivity.class);
		until(() -> ((ImageView) card.findViewById(R.id.code)).getDrawable() != null);
		assertEquals("王建国", text(card, R.id.name));
		assertEquals("中山区代表团", text(card, R.id.delegation));
		assertEquals("示例机械厂厂长", text(card, R.id.job));
		assertTrue(photo("rddb-0001-qr.png").exists());
	}

	@Test
	public void expiredTicketLogsOutToLogin() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.feedback);
		FeedbackActivity feedback = follow(FeedbackActivity.class);
		// Expiring tickets after the feedback screen has opened makes its next request fail on the
		// ticket.
		NpcServer.expireTickets();
		type(feedback, R.id.edittext, "建议");
		click(feedback, R.id.commit);
		waitToast("登录已失效，请重新登录");
		assertTrue(feedback.isFinishing());
		// The feedback screen finishes with code 15; when main receives it, it opens login and
		// clears the user and the chat session.
		assertEquals(15, shadowOf(feedback).getResultCode());
		returnResult(main, feedback);
		follow(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(CommenInfo.getInstance().getUserInfo());
		assertNull(EMClient.getInstance().getCurrentUser());
	}

	@Test
	public void bottomTabOnSubScreenReturnsToThatTab() throws Exception {
		MainActivity main = mine(REP);
		click(main, R.id.feedback);
		FeedbackActivity feedback = follow(FeedbackActivity.class);
		click(feedback, R.id.button2);
		assertTrue(feedback.isFinishing());
		// Tapping the second bottom tab finishes with code 12, and main then switches to page 1.
		assertEquals(12, shadowOf(feedback).getResultCode());
		returnResult(main, feedback);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.ViewPager)).getCurrentItem());
	}
}
