/*
 * Shared harness for the app's Robolectric tests: each test gets started and reset servers and
 * signed-out app state, then drives screens through small helpers. until is the core: it advances
 * the main looper in 100 ms steps and polls a condition, so server calls and posted UI work can
 * finish. nextStarted, follow, waitToast, pickType and login are all built on it. Screens the app
 * starts are not run automatically. follow takes the next started intent, checks its class and
 * builds that activity, and returnResult delivers a finished child's result to its parent.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.hyphenate.chatuidemo.DemoHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import npcstub.CaServer;
import npcstub.NpcServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Hosts the app as Android would: the stand-in servers run in-process, activities that the app
 * starts are followed, and the main looper runs while the app's tasks reach the servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Login names: REP signs in as a representative and STAFF as a staff member, both with
	 * PASSWORD.
	 */
	protected static final String REP = "13800000001";
	protected static final String STAFF = "13900000001";
	protected static final String PASSWORD = "123456";

	@Before
	public void startServers() throws Exception {
		// start comes before reset, and reset restores the server's data so tests do not see each
		// other's changes.
		NpcServer.start();
		NpcServer.reset();
		// The CA server's address reaches the app through this system property.
		System.setProperty("npc.ca.url", CaServer.start());
		// Clearing the signed-in user and the chat session keeps a previous test's login from
		// carrying into this one.
		CommenInfo.getInstance().setUserInfo(null);
		DemoHelper.getInstance().logout(false, null);
	}

	/** Runs the main looper (and its clock) until the condition holds, 15 s at most. */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// idleFor also advances the looper's clock, so delayed posts fire; the condition
				// is checked after each 100 ms step.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				// A short real sleep lets work on other threads, such as server requests, make
				// progress between looper steps.
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			// Assertion and runtime failures from the condition keep their type; checked
			// exceptions are wrapped so callers need no throws clause.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextStarted() {
		// The lambda cannot assign a local variable, so it stores the intent it found in a
		// one-element array.
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		// The class is resolved from the intent's component name, so the intent must name its
		// component explicitly.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Follows the next started activity, which must be of the given class. */
	public static <T extends Activity> T follow(Class<T> expected) throws ClassNotFoundException {
		Intent intent = nextStarted();
		// A failure here reports both the expected and the actual screen when the app navigates
		// somewhere else.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(intent);
	}

	/** Hands a finished child's result back to the screen that started it. */
	public static void returnResult(Activity parent, Activity child) {
		// The child's own intent is passed as the request so the parent can match the result to
		// the start it made.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	public static void waitToast(final String text) {
		// Only the latest toast is compared, so an earlier toast with the same text satisfies this
		// at once.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		// A hidden view adds nothing, and neither do its children, so texts in hidden sections
		// never appear in the result.
		if (view.getVisibility() != View.VISIBLE)
			return list;
		// Empty text views are skipped; an EditText is a TextView, so its text is included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			list.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return list;
	}

	/** The texts of a screen's list rows. */
	public static List<String> rows(Activity activity) {
		return texts(activity.findViewById(R.id.listview));
	}

	/** A view of the popup window shown last. */
	public static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Picks a type from the type popup once its list has arrived from the server. */
	public static void pickType(Activity activity, int position) {
		click(activity, R.id.type);
		ListView types = (ListView) popup(R.id.listview);
		// The type list is filled from the server, and four entries shows it has loaded; clicking
		// earlier could hit an empty adapter.
		until(() -> types.getAdapter().getCount() == 4);
		types.performItemClick(null, position, 0);
	}

	/** Signs in through the login screen and returns the main screen it opens. */
	public static MainActivity login(String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, user);
		type(login, R.id.password, password);
		click(login, R.id.login_button);
		return follow(MainActivity.class);
	}
}
