/*
 * Exercises the ways to sign in: password login with its checks and saved options, the CA step
 * when NpcServer asks for it, and gesture unlock after a pattern has been saved. A successful
 * login stores the user in CommenInfo, signs in to the chat client and saves the password in
 * UserLoginDB, and the tests read those back. draw turns a list of cell ids into one touch gesture
 * on the gesture view, which both the set screen and the unlock screen use.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravilix.npc.activity.login.GestureLoginActivity;
import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.activity.mine.SetGestureActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.commen.SharedPreferenceInfo;
import com.dravilix.npc.data.db.UserLoginDB;
import com.dravilix.npc.view.gesturelock.GestureLockViewGroup;
import com.hyphenate.chat.EMClient;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	private static int alpha(Activity a, int id) {
		// Image alpha shows the toggle state: 128 means off and 255 means on.
		return ((ImageView) a.findViewById(id)).getImageAlpha();
	}

	/**
	 * Unlike login, this does not wait for the main screen, so it suits tests where login must
	 * fail.
	 */
	private static LoginActivity typeAndLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, user);
		type(login, R.id.password, password);
		click(login, R.id.login_button);
		return login;
	}

	/** Draws a pattern through the centres of the given cells (ids 1..9). */
	private static void draw(Activity a, int... cells) {
		GestureLockViewGroup g = (GestureLockViewGroup) a.findViewById(R.id.gestureview);
		// Cell centres come from layout, so drawing waits until cell 9 has a width; before that
		// every centre would be zero.
		until(() -> g.findViewById(9).getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		// The loop runs once more than there are cells. For cells 1, 4, 7 it sends DOWN at 1, MOVE
		// at 4, MOVE at 7, then UP at 7, because the index is clamped to the last cell.
		for (int i = 0; i <= cells.length; i++) {
			View c = g.findViewById(cells[Math.min(i, cells.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			g.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (c.getLeft() + c.getRight()) / 2f, (c.getTop() + c.getBottom()) / 2f, 0));
		}
	}

	@Test
	public void passwordLoginSignsInToServiceAndChatThenOpensMain() throws Exception {
		MainActivity main = login(REP, PASSWORD);
		// The representative's member type, read back from the stored user.
		assertEquals("301", CommenInfo.getInstance().getUserInfo().getMember_Type());
		assertEquals(CommenInfo.getInstance().getUserInfo().getHunxinID(), EMClient.getInstance().getCurrentUser());
		// The password saved for this login name in the local database matches the one typed.
		assertEquals(PASSWORD, new UserLoginDB(main).getUserInfo(REP).getPassword());
	}

	@Test
	public void wrongPasswordShowsMessageAndStays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, REP);
		type(login, R.id.password, "wrong");
		click(login, R.id.login_button);
		waitToast("用户名或密码错误");
		assertNull(CommenInfo.getInstance().getUserInfo());
	}

	@Test
	public void rememberAndAutoLoginTogglesAreSavedAndRefillTheForm() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(128, alpha(login, R.id.remember));
		assertEquals(128, alpha(login, R.id.auto_login));
		// Turning on auto login also turns on remember, so both icons become fully opaque.
		click(login, R.id.auto_login);
		assertEquals(255, alpha(login, R.id.remember));
		assertEquals(255, alpha(login, R.id.auto_login));
		type(login, R.id.phone_num, REP);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login_button);
		follow(MainActivity.class);
		SharedPreferenceInfo prefs = new SharedPreferenceInfo(login);
		assertTrue(prefs.isAutoLogin());
		assertEquals(PASSWORD, prefs.getPassword());

		// A new login screen refills both fields from the saved preferences. Turning remember off
		// then also clears auto login, and both are saved as off.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(REP, text(again, R.id.phone_num));
		assertEquals(PASSWORD, text(again, R.id.password));
		click(again, R.id.remember);
		assertEquals(128, alpha(again, R.id.remember));
		assertEquals(128, alpha(again, R.id.auto_login));
		assertFalse(prefs.isRemember());
		assertFalse(prefs.isAutoLogin());
	}

	@Test
	public void caCheckRunsBeforeLoginWhenVersionFileAsksForIt() throws Exception {
		// nextStarted takes the screen that the launcher starts, so that login's follow sees only
		// the main screen.
		NpcServer.setNeedCa(1);
		launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		nextStarted();
		login(REP, PASSWORD);
		assertEquals(REP, CommenInfo.getInstance().getUserInfo().getLoginname());
	}

	@Test
	public void caFailureWithoutCertificateStoreStopsLogin() throws Exception {
		NpcServer.setNeedCa(1);
		typeAndLogin(REP, PASSWORD);
		waitToast("CA验证失败");
		// One looper step lets any pending screen start happen, so the null check below means
		// something.
		until(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(CommenInfo.getInstance().getUserInfo());
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		typeAndLogin("", "");
		waitToast("用户名或密码错误");
		assertNull(CommenInfo.getInstance().getUserInfo());
	}

	@Test
	public void savedGestureUnlocksAndOpensMain() throws Exception {
		login(REP, PASSWORD);
		SetGestureActivity set = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
		// Setting a pattern takes a confirming repeat. The looper step between the two drawings
		// lets work posted by the first one run.
		draw(set, 1, 2, 3, 6, 9);
		until(() -> true);
		draw(set, 1, 2, 3, 6, 9);
		waitToast("修改成功");
		// Clearing the user makes the later unlock prove that the gesture alone restores the
		// login.
		CommenInfo.getInstance().setUserInfo(null);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.gesture);
		GestureLoginActivity gesture = follow(GestureLoginActivity.class);
		// A wrong pattern gives an error toast and keeps the screen open for another try.
		draw(gesture, 1, 4, 7);
		waitToast("手势密码错误，请重新输入");
		until(() -> true);
		draw(gesture, 1, 2, 3, 6, 9);
		until(gesture::isFinishing);
		// The unlock screen signs in by itself and finishes with RESULT_OK; handing that to login
		// makes login open the main screen.
		assertEquals(Activity.RESULT_OK, shadowOf(gesture).getResultCode());
		assertEquals(REP, CommenInfo.getInstance().getUserInfo().getLoginname());
		returnResult(login, gesture);
		follow(MainActivity.class);
	}
}
