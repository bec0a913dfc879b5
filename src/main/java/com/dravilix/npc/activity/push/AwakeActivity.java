/*
 * Closes itself as soon as it resumes, so its only visible effect is bringing its task forward.
 */
package com.dravilix.npc.activity.push;

import android.app.Activity;

/**
 * 无功能的activity，在onResume时立即结束。推送通知被点击且应用已在运行时由PushReceiver启动，用于将应用带回前台。
 */
public class AwakeActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}

}
