// Part of the chat UI stand-in: the plain layout the stand-in screens share, a title TextView over
// a ListView, built in code (no app resources).
package com.hyphenate.chatuidemo.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

class ListScreen {

	final LinearLayout root;
	final TextView title;
	final ListView listView;

	ListScreen(Context context, String titleText) {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		title = new TextView(context);
		title.setText(titleText);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		title.setPadding(padding, padding, padding, padding);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}
}
