/*
 * Web page for duty statistics that adds a 详情 top-bar button. Pressing it always clears the
 * button, and only when the detail page is loaded does it load the analysis page for the current
 * user. A getbackurl result naming the detail page brings the button back.
 */
package com.dravilix.npc.activity.main;

import com.dravilix.npc.activity.H5Activity;

/**
 * 履职统计 列表页面
 *
 */
public class PerformanceStatisticsActivity extends H5Activity {

	@Override
	protected void init() {
		topBarHolder.setRightButton("详情", 0);
		super.init();
	}

	@Override
	public void onRightButtonClick() {
		topBarHolder.setRightButton("", 0);
		if (url.startsWith("http://portal.example:8099/apph5/iphone/RDDB_lvzhitongjixq.aspx?")) {
			url = "http://portal.example:8099/apph5/iphone/RDDB_lvzhitongjitouxi.aspx?UserID=" + userInfo.getUser_ID() + "&MobileLoginId=" + userInfo.getCheckTicket();
			webView.loadUrl(url);
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://portal.example:8099/appjiekout/jiekou/gonggong.asmx/getbackurl".equals(method)) {
			// Offset 1 skips the result's first character before the page name is matched.
			if (result.startsWith("RDDB_lvzhitongjixq.aspx?", 1)) {
				topBarHolder.setRightButton("详情", 0);
			}
		}
		super.onAsyncTaskResult(method, result);
	}

}
