/*
 * Signs a user in with a typed phone number and password. Pressing login first runs a version
 * check, whose callback onVersionInfoReceived either starts a CA task or sends the login request
 * straight away. When the CA task finishes, onAsyncTaskResult sends the login request. The login
 * reply also arrives in onAsyncTaskResult, keyed by the request URL, and is parsed into UserInfo;
 * on success the credentials are saved and MainActivity replaces this screen. The remember and
 * auto-login flags live in SharedPreferenceInfo and are shown through icon opacity.
 */
package com.dravilix.npc.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.main.MainActivity;
import com.dravilix.npc.asynctask.CAAsyncTask;
import com.dravilix.npc.asynctask.CheckUpdateAsyncTask;
import com.dravilix.npc.asynctask.LoginAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.commen.SharedPreferenceInfo;
import com.dravilix.npc.data.UserInfo;
import com.dravilix.npc.data.db.UserLoginDB;
import com.dravilix.npc.data.db.UserLoginInfo;
import com.dravilix.npc.tools.CommenTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferenceInfo sharedPreferenceInfo;

	private EditText phoneNumET;
	private EditText passwordET;

	private ImageView remember;
	private ImageView autoLogin;
	/**
	 * Holds the text captured when the login request was built. The success branch saves these
	 * values, not the current field contents, so edits made while the request runs are not stored.
	 */
	private String phoneNum;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		sharedPreferenceInfo = new SharedPreferenceInfo(this);
		phoneNumET = (EditText) findViewById(R.id.phone_num);
		passwordET = (EditText) findViewById(R.id.password);

		remember = (ImageView) findViewById(R.id.remember);
		autoLogin = (ImageView) findViewById(R.id.auto_login);

		remember.setOnClickListener(this);
		autoLogin.setOnClickListener(this);

		// The last username is always prefilled; the password is prefilled only when remember is
		// on.
		phoneNumET.setText(sharedPreferenceInfo.getUsername());

		if (sharedPreferenceInfo.isRemember()) {
			passwordET.setText(sharedPreferenceInfo.getPassword());
		}

		refreshCheckState();

		TextView loginBT = (TextView) findViewById(R.id.login_button);
		loginBT.setOnClickListener(this);
		TextView findPassword = (TextView) findViewById(R.id.find_password);
		findPassword.setOnClickListener(this);
		TextView gestureLogin = (TextView) findViewById(R.id.gesture);
		gestureLogin.setOnClickListener(this);
	}

	/**
	 * Shows each flag by opacity: 255 (fully opaque) means on, 128 (about half transparent) means
	 * off. It reads the stored flags, so it must be called after every change to them.
	 */
	private void refreshCheckState() {
		if (sharedPreferenceInfo.isRemember()) {
			remember.setAlpha(255);
		} else {
			remember.setAlpha(128);
		}
		if (sharedPreferenceInfo.isAutoLogin()) {
			autoLogin.setAlpha(255);
		} else {
			autoLogin.setAlpha(128);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Keeps the rule that auto-login implies remember: clearing remember also clears
		// auto-login.
		case R.id.remember:
			if (sharedPreferenceInfo.isRemember()) {
				sharedPreferenceInfo.setRemember(false);
				sharedPreferenceInfo.setAutoLogin(false);
			} else {
				sharedPreferenceInfo.setRemember(true);
			}
			refreshCheckState();
			break;
		// Turning auto-login on also turns remember on, so the stored password that
		// WelcomeActivity checks before logging in automatically is kept.
		case R.id.auto_login:
			if (sharedPreferenceInfo.isAutoLogin()) {
				sharedPreferenceInfo.setAutoLogin(false);
			} else {
				sharedPreferenceInfo.setRemember(true);
				sharedPreferenceInfo.setAutoLogin(true);
			}
			refreshCheckState();
			break;
		case R.id.login_button:
			// check the version first; onVersionInfoReceived continues the login
			CheckUpdateAsyncTask task = new CheckUpdateAsyncTask(this, true);
			task.execute();
			break;
		// Request code 0; onActivityResult never checks it.
		case R.id.gesture:
			doStartActivityForResult(GestureLoginActivity.class,0);
			break;
		case R.id.find_password:
			doStartActivity(FindPasswordActivity.class);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, taken as a finished sign-in from GestureLoginActivity; any
		// other result leaves this screen open.
		switch (resultCode) {
		case RESULT_OK:
			doStartActivity(MainActivity.class);
			doFinish();
			break;
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		// The login task reports back with the URL it was executed with as the method, so this
		// string must match the one passed to execute.
		if ("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin".equals(method)) {
			try {
				UserInfo userInfo = new UserInfo(new JSONObject(result));
				// A reply that parses but has no user ID is treated as rejected credentials.
				if (CommenTool.isEmptyorNull(userInfo.getUser_ID())) {
					showToastMsg("用户名或密码错误");
				} else {
					CommenInfo.getInstance().setUserInfo(userInfo);
					// The username is saved on every success; the password goes into preferences
					// only when remember is on.
					sharedPreferenceInfo.setUsername(phoneNum);
					if (sharedPreferenceInfo.isRemember()) {
						sharedPreferenceInfo.setPassword(password);
					}
					// The per-user login record gets the password regardless of the remember flag.
					// An existing record for this number is updated; otherwise a new one is
					// created.
					UserLoginDB db = new UserLoginDB(this);
					UserLoginInfo info = db.getUserInfo(phoneNum);
					if(info == null){
						info = new UserLoginInfo();
						info.setUsername(phoneNum);
					}
					info.setPassword(password);
					db.insertOrUpdate(info);
					doStartActivity(MainActivity.class);
					doFinish();
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}else if(CAAsyncTask.METHOD_NAME.equals(method)){
			phoneNum = phoneNumET.getText().toString();
			password = passwordET.getText().toString();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginname", phoneNum));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("phonetype", "android;" + android.os.Build.MANUFACTURER + android.os.Build.MODEL));
			params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
			LoginAsyncTask t = new LoginAsyncTask(this, params, true);
			t.execute("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin");
		}
	}

	@Override
	public void onVersionInfoReceived(int newVersionCode,String newVersionName,String updateUrl,int needca){
		// needca 1 puts a CA step before the login; any other value logs in directly.
		if(needca == 1){
			CAAsyncTask task = new CAAsyncTask(this, true);
			task.execute();
		}else{
			phoneNum = phoneNumET.getText().toString();
			password = passwordET.getText().toString();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginname", phoneNum));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("phonetype", "android;" + android.os.Build.MANUFACTURER + android.os.Build.MODEL));
			params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
			LoginAsyncTask t = new LoginAsyncTask(this, params, true);
			t.execute("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin");
		}
	}
}
