/*
 * Handles JPush notification-opened broadcasts. If any running task belongs to this app, it starts
 * AwakeActivity to bring that task forward. Otherwise it starts InitActivity the way the launcher
 * would.
 */
package com.dravilix.npc.activity.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.npc.activity.login.InitActivity;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
			// Scans at most 100 running tasks; a task counts as this app's if either its top or
			// its base activity has this package.
			List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo rti : taskList) {
				if (rti.topActivity.getPackageName().equals(context.getPackageName()) || rti.baseActivity.getPackageName().equals(context.getPackageName())) {
					Intent pushIntent = new Intent(context, AwakeActivity.class);
					// NEW_TASK is required because a receiver's context is not an activity.
					pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pushIntent);
					return;
				}
			}
			
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// MAIN/LAUNCHER with RESET_TASK_IF_NEEDED makes the start behave like tapping the
			// home-screen icon.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.setClass(context, InitActivity.class);
			context.startActivity(launchIntent);
		}
	}

}
