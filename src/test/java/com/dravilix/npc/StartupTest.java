/*
 * Covers app startup. The first launch registers for push, copies the bundled CA database to
 * external storage and goes to the guide, and later launches go to welcome. Only the guide's last
 * page leads to login. A newer server version raises a dialog that either continues to login or
 * downloads and installs the update. Saved auto-login goes straight to the main screen, and an
 * unreachable server still reaches login. launcher and external keep the launch intent and storage
 * paths in one place.
 */
package com.dravilix.npc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.npc.activity.login.GuideActivity;
import com.dravilix.npc.activity.login.InitActivity;
import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.activity.login.WelcomeActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.commen.SharedPreferenceInfo;

import java.io.File;
import java.nio.file.Files;

import npcstub.NpcServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartupTest extends AppTestBase {

	/**
	 * The intent the package manager gives for launching this app's package.
	 */
	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * Resolves a path relative to the external storage root.
	 */
	private static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void launcherSetsUpPushCopiesCaDbThenGuideFirstAndWelcomeAfter() throws Exception {
		// No push registration ID exists before the first launch; one exists after it.
		assertEquals("", JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
		InitActivity init = launch(launcher());
		assertEquals(InitActivity.class.getName(), init.getClass().getName());
		assertTrue(JPushInterface.getRegistrationID(init).length() > 0);
		File db = external("rendadaibiao/db/lnca.db");
		// The copy must match the bundled asset byte for byte.
		assertArrayEquals(init.getAssets().open("lnca.db").readAllBytes(), Files.readAllBytes(db.toPath()));
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The second launch in the same test goes to welcome, so the first launch's state
		// persists.
		launch(launcher());
		assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void lastGuidePageLeadsToLogin() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ViewPager);
		until(() -> pager.findViewWithTag(0) != null);
		// Clicking the first page starts nothing; only the last page's view, found by its position
		// tag, leads on.
		pager.findViewWithTag(0).performClick();
		until(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		until(() -> pager.findViewWithTag(pager.getAdapter().getCount() - 1) != null);
		pager.findViewWithTag(pager.getAdapter().getCount() - 1).performClick();
		follow(LoginActivity.class);
	}

	@Test
	public void newerVersionIsDismissedOrDownloadedAndInstalled() throws Exception {
		// A server version of 2 counts as newer, so welcome shows the update dialog.
		NpcServer.setVersion(2);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Resetting makes the next wait see the new dialog rather than the cancelled one.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent first = nextStarted(), second = nextStarted();
		// The two intents arrive in no fixed order; the install intent is the one without a
		// component.
		Intent install = first.getComponent() == null ? first : second;
		assertEquals(LoginActivity.class.getName(), (install == first ? second : first).getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = external("rendadaibiao/update/npc-update.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The downloaded file at the install URI must hold the server's update content.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("npc update, version 2"));
	}

	@Test
	public void savedAutoLoginSignsInToMain() throws Exception {
		SharedPreferenceInfo prefs = new SharedPreferenceInfo(RuntimeEnvironment.getApplication());
		prefs.setAutoLogin(true);
		prefs.setUsername(REP);
		prefs.setPassword(PASSWORD);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(REP, CommenInfo.getInstance().getUserInfo().getLoginname());
	}

	@Test
	public void unreachableVersionFileStillGoesToLogin() throws Exception {
		// With the server stopped, the version check fails and startup still proceeds to login;
		// the finally block restarts it for later tests.
		NpcServer.stop();
		try {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			NpcServer.start();
		}
	}
}
