// Stand-in for the chat UI's new-message notifier: posts a system notification for each new
// message unless the push setting in DemoModel forbids it (1 = not at night, 2 = never).
package com.hyphenate.chatuidemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;

import java.util.Calendar;

public class MessageNotifier {

	private static final String CHANNEL_ID = "chat_message";

	private final Context context;
	private final DemoModel model;

	MessageNotifier(Context context, DemoModel model) {
		this.context = context;
		this.model = model;
	}

	public void onNewMsg(EMMessage message) {
		int setting = model.getSettingMsgNotification();
		if (setting == 2) {
			return;
		}
		if (setting == 1) {
			// 夜间（22:00-7:00）不提醒
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (hour >= 22 || hour < 7) {
				return;
			}
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getFrom())
				.setContentText(message.getText())
				.setWhen(message.getMsgTime())
				.setAutoCancel(true);
		// 每个发送者一条通知，新消息覆盖旧的
		manager.notify(message.getFrom() == null ? 0 : message.getFrom().hashCode(), builder.build());
	}
}
