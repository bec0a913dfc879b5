/*
 * Stores the Application object in a static field during onCreate; getInstance returns null before
 * that has run.
 */
package com.dravilix.npc;

import android.app.Application;

public class DBApplication extends Application {

	private static DBApplication instance;

	public static DBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
