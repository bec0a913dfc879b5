/*
 * Launches the app from its launcher intent and walks forward through the screens it opens,
 * printing each screen's class and texts.
 */
package com.dravilix.npc;

import android.app.Activity;
import android.content.Intent;

import com.dravilix.npc.activity.login.InitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Android's part, played by Robolectric. It launches the app from its launcher
 * intent against the stand-in servers, follows each screen that starts the next and prints each
 * screen's class and texts, until a screen waits for the user.
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("launcher: " + intent.getComponent().getClassName() + " (" + InitActivity.class.getName() + ")");
		// Each round waits at most 30 polls for the next started activity; if none comes, the loop
		// ends, which is taken as the screen waiting for the user.
		while (intent != null) {
			Activity activity = launch(intent);
			System.out.println("screen: " + activity.getClass().getName() + " " + texts(activity.getWindow().getDecorView()));
			intent = null;
			for (int i = 0; i < 30 && intent == null; i++) {
				until(() -> true);
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		System.out.println("waiting for the user");
	}
}
