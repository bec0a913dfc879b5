/*
 * Shows a server web page in a WebView with the user's ID and login ticket appended, keeps every
 * link inside the view and tracks the current address in url. Back, from the key or the top bar,
 * is never handled locally. The current address is sent to the server, which answers with the
 * parent page to load or with an empty string to close the screen.
 */
package com.dravilix.npc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravilix.npc.R;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网页页面：PARAM_URL为页面地址(以"?"或"&"结尾)，地址后加上用户ID和登录票据
 * 返回时由服务端给出上一级页面，服务端返回空则关闭页面
 */
public class H5Activity extends BaseActivity implements TopBarHolder.OnTopBarClickListener {

	public static final String PARAM_URL = "param_url";
	public static final String PARAM_TITLE = "param_title";
	public static final String PARAM_TAB_INDEX = "param_tab_index";

	private static final String H5_ADDRESS = "http://portal.example:8099/apph5/iphone/";
	private static final String BACK_URL_ADDRESS = "http://portal.example:8099/appjiekout/jiekou/gonggong.asmx/getbackurl";

	/**
	 * 当前页面地址
	 */
	protected String url;

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content view first, so BaseActivity.onCreate finds both bars; init then uses both
		// holders without a null check.
		setContentView(R.layout.activity_h5);
		super.onCreate(savedInstanceState);
		init();
	}

	protected void init() {
		topBarHolder.setTitle(getIntent().getStringExtra(PARAM_TITLE));
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(getIntent().getIntExtra(PARAM_TAB_INDEX, 1));

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Both callbacks update url, so the address goBack reports follows redirects and links
		// clicked inside the page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在本页面内打开
				H5Activity.this.url = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				H5Activity.this.url = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		loadPage(getIntent().getStringExtra(PARAM_URL));
	}

	private void loadPage(String page) {
		// Example: page "list.aspx?" for user 7 with ticket t becomes the base address followed by
		// "list.aspx?UserID=7&MobileLoginId=t".
		url = H5_ADDRESS + page + "UserID=" + userInfo.getUser_ID() + "&MobileLoginId=" + userInfo.getCheckTicket();
		webView.loadUrl(url);
	}

	/**
	 * 向服务端查询上一级页面
	 */
	private void goBack() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("url", url));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute(BACK_URL_ADDRESS);
	}

	@Override
	public void onBackPressed() {
		// The back key never finishes directly; the screen closes only when the server's reply is
		// empty.
		goBack();
	}

	@Override
	public void onLeftButtonClick() {
		goBack();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		// method is the address passed to execute; a failed request goes to the empty
		// onAsyncTaskFail inherited from BaseActivity, so the page stays as it is.
		if (BACK_URL_ADDRESS.equals(method)) {
			if (CommenTool.isEmpty(result)) {
				doFinish();
			} else {
				// 返回值首位为分隔符，其后为上一级页面
				loadPage(result.substring(1));
			}
		}
	}
}
