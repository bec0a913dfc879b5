/*
 * Common base for all screens: it picks up the logged-in user and the optional top and bottom
 * bars, and offers a reused loading dialog, toasts, navigation without animation and empty async
 * hooks for subclasses. Chains of screens are closed by result codes. A bottom-bar click finishes
 * with 10 plus the tab and logout finishes with 15. Each screen that gets 11 to 15 back passes the
 * code on and finishes too.
 */
package com.dravilix.npc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dravilix.npc.R;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;
import com.dravilix.npc.view.BottomBarHolder;
import com.dravilix.npc.view.TopBarHolder;

/**
 * 所有页面的基类：顶栏、底栏、加载框、提示，以及异步任务的回调
 */
public class BaseActivity extends FragmentActivity implements BottomBarHolder.BottomBarListener {

	protected UserInfo userInfo;

	protected TopBarHolder topBarHolder;

	protected BottomBarHolder bottomBarHolder;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = CommenInfo.getInstance().getUserInfo();

		View topBar = findViewById(R.id.topbar);
		if (topBar != null) {
			topBarHolder = new TopBarHolder(topBar);
		}
		View bottomBar = findViewById(R.id.bottombar);
		if (bottomBar != null) {
			bottomBarHolder = new BottomBarHolder(bottomBar, this);
		}
	}

	/**
	 * The dialog is built once and reused, and the user cannot cancel it, so every show needs a
	 * matching dismissLoadingDialog.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setContentView(R.layout.loading_dialog);
			loadingDialog.setCancelable(false);
		}
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Empty hooks: subclasses override the ones they need, and results nobody overrides for are
	 * dropped.
	 */
	public void onAsyncTaskResult(String method, String result) {
	}

	public void onAsyncTaskFail(String method) {
	}

	public void onVersionInfoReceived(int versionCode, String versionName, String url, int needca) {
	}

	public void onDownloadComplete(String fileName) {
	}

	/**
	 * overridePendingTransition must come after startActivity to switch off the animation for that
	 * start.
	 */
	public void doStartActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		overridePendingTransition(0, 0);
	}

	public void doStartActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
		overridePendingTransition(0, 0);
	}

	public void doFinish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	public void startH5Activity(String url, String title, int tabIndex) {
		Intent intent = new Intent(this, H5Activity.class);
		intent.putExtra(H5Activity.PARAM_URL, url);
		intent.putExtra(H5Activity.PARAM_TITLE, title);
		intent.putExtra(H5Activity.PARAM_TAB_INDEX, tabIndex);
		startActivityForResult(intent, 0);
		overridePendingTransition(0, 0);
	}

	/**
	 * 接口返回-1：登录已失效
	 */
	public void showLogout() {
		showToastMsg("登录已失效，请重新登录");
		logout();
	}

	/**
	 * 退出登录，结果15逐层返回到MainActivity
	 */
	protected void logout() {
		setResult(15);
		doFinish();
	}

	/**
	 * 子页面点击底栏，结果10+页签逐层返回到MainActivity
	 */
	@Override
	public void onBottomBarClick(int curIndex) {
		// Example: tab 2 gives result 12, which every BaseActivity below in the stack passes on in
		// onActivityResult.
		setResult(10 + curIndex);
		doFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only codes 11 to 15 are passed on; any other code, including 10 from tab 0, gets the
		// normal handling.
		if (resultCode >= 11 && resultCode <= 15) {
			setResult(resultCode);
			doFinish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
