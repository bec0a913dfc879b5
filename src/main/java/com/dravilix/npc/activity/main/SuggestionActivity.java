/*
 * Web page for suggestions with a 已提交列表 button. Pressing it always clears the button, and only
 * when the add page is loaded does it load the submitted list for the current user, stamped with
 * the current time. A getbackurl result naming the add page, matched from its second character,
 * brings the button back.
 */
package com.dravilix.npc.activity.main;

import com.dravilix.npc.activity.H5Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 建议页面
 *
 */
public class SuggestionActivity extends H5Activity {

	@Override
	protected void init() {
		topBarHolder.setRightButton("已提交列表", 0);
		super.init();
	}

	@Override
	public void onRightButtonClick() {
		topBarHolder.setRightButton("", 0);
		if (url.startsWith("http://portal.example:8099/apph5/iphone/RDDB_jianyi_add.aspx?")) {
			url = "http://portal.example:8099/apph5/iphone/RDDB_jianyi_list.aspx?ntt=" + format.format(new Date()) + "&UserID="
					+ userInfo.getUser_ID()+"&MobileLoginId="+userInfo.getCheckTicket();
			webView.loadUrl(url);
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://portal.example:8099/appjiekout/jiekou/gonggong.asmx/getbackurl".equals(method)) {
			if (result.startsWith("RDDB_jianyi_add.aspx?", 1)) {
				topBarHolder.setRightButton("已提交列表", 0);
			}
		}
		super.onAsyncTaskResult(method, result);
	}

	/**
	 * Produces ten digits for month, day, hour, minute and second, with no year, and all instances
	 * share it.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
}
