/*
 * A splash screen that decides between automatic sign-in and the login screen. On start a version
 * check runs; onVersionInfoReceived saves the update URL, version name and needca, then either
 * offers an update dialog or waits DELAY_TIME. Every path ends in the handler, which logs in when
 * auto-login is on and a username and password are stored, going through a CA task first when
 * needca is 1. Otherwise it opens LoginActivity. Login and CA results and failures always end by
 * opening MainActivity or LoginActivity and closing this screen.
 */
package com.dravilix.npc.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.asynctask.CAAsyncTask;
import com.dravilix.npc.asynctask.CheckUpdateAsyncTask;
import com.dravilix.npc.asynctask.DoUpdateAsyncTask;
import com.dravilix.npc.asynctask.LoginAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.commen.SharedPreferenceInfo;
import com.dravilix.npc.data.UserInfo;
import com.dravilix.npc.tools.CommenTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Milliseconds the splash stays up before the handler runs when no dialog is shown.
	 */
	private final int DELAY_TIME = 2000;

	private SharedPreferenceInfo sharedPreferenceInfo;
	private String updateUrl;
	private String fileName;
	/**
	 * Stays 0 if the version check fails, so the handler then logs in without the CA step.
	 */
	private int needca;

	/**
	 * 在此正式开始
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		sharedPreferenceInfo = new SharedPreferenceInfo(this);

		CheckUpdateAsyncTask t = new CheckUpdateAsyncTask(this, false);
		t.execute();
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin".equals(method)) {
			try {
				UserInfo userInfo = new UserInfo(new JSONObject(result));
				// Any reply without a user ID, or one that is not valid JSON, sends the user to
				// the manual login screen rather than showing an error.
				if (CommenTool.isEmptyorNull(userInfo.getUser_ID())) {
					doStartActivity(LoginActivity.class);
					doFinish();
				} else {
					CommenInfo.getInstance().setUserInfo(userInfo);
					doStartActivity(MainActivity.class);
					doFinish();
				}
			} catch (JSONException e) {
				doStartActivity(LoginActivity.class);
				doFinish();
				e.printStackTrace();
			}
		} else if (CAAsyncTask.METHOD_NAME.equals(method)) {
			// Uses the stored credentials, which the handler has already checked are non-empty.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginname", sharedPreferenceInfo
					.getUsername()));
			params.add(new BasicNameValuePair("password", sharedPreferenceInfo
					.getPassword()));
			params.add(new BasicNameValuePair("phonetype", "android;"
					+ android.os.Build.MANUFACTURER + android.os.Build.MODEL));
			params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
			LoginAsyncTask t = new LoginAsyncTask(this, params, false);
			t.execute("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin");
		}
	}

	@Override
	public void onAsyncTaskFail(String method) {
		if ("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin".equals(method)
				|| CAAsyncTask.METHOD_NAME.equals(method)) {
			doStartActivity(LoginActivity.class);
			doFinish();
		} else if (CheckUpdateAsyncTask.ADDRESS.equals(method)) {
			// A failed version check does not block startup: the handler still runs after the
			// usual delay.
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
		}
	}
	
	@Override
	public void onVersionInfoReceived(int newVersionCode,String newVersionName,String updateUrl,int needca){
		this.updateUrl = updateUrl;
		this.fileName = newVersionName;
		this.needca = needca;
		try {
			// Compares the installed versionCode with the server's: installed 5 and server 6 shows
			// the dialog, while an equal or higher installed version skips it.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// 判断是否需要更新
			if (packageInfo.versionCode < newVersionCode) {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setMessage("检测到有新版本，是否升级？");
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								DoUpdateAsyncTask doUpdateTask = new DoUpdateAsyncTask(WelcomeActivity.this);
								// Runs the download on the thread pool so it is not queued behind
								// other serial tasks, and the login decision proceeds at once
								// without waiting for the download.
								doUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,WelcomeActivity.this.updateUrl,fileName);
								handler.sendEmptyMessage(0);
							}
				});
				ab.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// 如果取消，则不更新，去登录
								handler.sendEmptyMessage(0);
							}
				});
				// 返回键或点外面关闭对话框，同取消
				ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								handler.sendEmptyMessage(0);
							}
				});
				ab.show();
			}else {
				handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Without the installed version the update is skipped and startup carries on after the
			// delay.
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);
			showToastMsg("无法获取版本信息");
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there.
	 * The message contents are ignored; any message triggers the login decision.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// All three must hold: an empty stored username or password falls back to the login
			// screen even with auto-login on.
			if (sharedPreferenceInfo.isAutoLogin()
					&& !CommenTool.isEmpty(sharedPreferenceInfo.getUsername())
					&& !CommenTool.isEmpty(sharedPreferenceInfo.getPassword())) {
				
				if(needca == 1){
					CAAsyncTask task = new CAAsyncTask(WelcomeActivity.this,false);
					task.execute();
				}else{
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("loginname",
							sharedPreferenceInfo.getUsername()));
					params.add(new BasicNameValuePair("password",
							sharedPreferenceInfo.getPassword()));
					params.add(new BasicNameValuePair("phonetype", "android;"
							+ android.os.Build.MANUFACTURER + android.os.Build.MODEL));
					params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
					LoginAsyncTask t = new LoginAsyncTask(WelcomeActivity.this, params, false);
					t.execute("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin");
				}
			} else {
				// 跳转
				doStartActivity(LoginActivity.class);
				doFinish();
			}
		};
	};
}
