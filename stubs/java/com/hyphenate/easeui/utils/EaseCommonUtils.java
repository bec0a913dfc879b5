// Stand-in for the chat UI kit's utilities: getTopActivity names the activity on top of the
// current task, as ActivityManager reports it ("" when it reports no task).
package com.hyphenate.easeui.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EaseCommonUtils {

	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}
}
