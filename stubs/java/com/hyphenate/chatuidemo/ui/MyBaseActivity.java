// Stand-in for the chat UI's base activity: the loading dialog, toast and async-task callbacks
// that com.dravilix.npc.asynctask.EaseBaseAsyncTask calls. The result callbacks do nothing unless
// a screen overrides them.
package com.hyphenate.chatuidemo.ui;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class MyBaseActivity extends FragmentActivity {

	private ProgressDialog loadingDialog;

	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中...");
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

	public void onAsyncTaskResult(String method, String result) {
	}

	public void onAsyncTaskFail(String method) {
	}
}
