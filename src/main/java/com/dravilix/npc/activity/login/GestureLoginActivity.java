/*
 * Logs a user in by matching a drawn gesture against the accounts saved locally in UserLoginDB. A
 * match stores that account in curLoginInfo and starts an update check. onVersionInfoReceived then
 * runs a CA step first when needca is 1, or sends CheckLogin directly; a finished CA step sends
 * the same CheckLogin request with the saved username and password. A non-empty user id in the
 * login reply is stored in CommenInfo, and the activity closes with RESULT_OK. A wrong pattern, or
 * a failed CA or login request, clears the drawn pattern after a half-second delay.
 */
package com.dravilix.npc.activity.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.CAAsyncTask;
import com.dravilix.npc.asynctask.CheckUpdateAsyncTask;
import com.dravilix.npc.asynctask.LoginAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;
import com.dravilix.npc.data.db.UserLoginDB;
import com.dravilix.npc.data.db.UserLoginInfo;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder;
import com.dravilix.npc.view.gesturelock.GestureLockViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GestureLoginActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener,
		GestureLockViewGroup.OnGestureLockViewListener {
	
	/**
	 * Delay in milliseconds before the drawn pattern is cleared, so the user briefly sees what
	 * they drew.
	 */
	private final int DELAY_TIME = 500;
	
	/**
	 * Loaded once in init, so accounts saved after this point are not matched until the screen is
	 * created again.
	 */
	private List<UserLoginInfo> userList;
	private UserLoginInfo curLoginInfo;
	
	private GestureLockViewGroup gestureLockViewGroup;
	
	/**
	 * Every message sent here resets the lock view; the only messages sent are delayed empty ones
	 * with what 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gestureLockViewGroup.reset();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gesture_login);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("手势密码登录");
		topBarHolder.setListener(this);
		
		UserLoginDB db = new UserLoginDB(this);
		userList = db.getAllUserInfo();
		
		gestureLockViewGroup = (GestureLockViewGroup)findViewById(R.id.gestureview);
		gestureLockViewGroup.setOnGestureLockViewListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		doFinish();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onBlockSelected(int cId) {
	}

	@Override
	public void onGestureEvent(boolean matched) {
	}

	@Override
	public void onUnmatchedExceedBoundary() {
	}

	@Override
	public void onGestureSet(int[] gesture) {
		// Cell ids are joined with no separator, so {1,2,5,8} becomes "1258"; that string is
		// compared with each account's stored gesture.
		String gestureStr = "";
		for(int i = 0; i < gesture.length; i++) {
			gestureStr += gesture[i];
		}
		
		// The first account in list order whose gesture matches is used, so a pattern shared by
		// two accounts always logs in the earlier one.
		for(UserLoginInfo loginInfo : userList) {
			if(gestureStr.equals(loginInfo.getGesture())) {
				CheckUpdateAsyncTask task = new CheckUpdateAsyncTask(this, true);
				task.execute();
				// The matched account is kept so that the callbacks fired after the update check
				// can build the login request from it.
				curLoginInfo = loginInfo;
				return;
			}
		}
		
		// Reached only when no saved account matched the pattern.
		handler.sendEmptyMessageDelayed(0, DELAY_TIME);
		showToastMsg("手势密码错误，请重新输入");
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin".equals(method)) {
			try {
				UserInfo userInfo = new UserInfo(new JSONObject(result));
				// An empty or null user id means the credentials were rejected; the screen closes
				// without setting RESULT_OK.
				if(CommenTool.isEmptyorNull(userInfo.getUser_ID())) {
					showToastMsg("您的账号或密码错误");
					doFinish();
				} else {
					// The user is stored globally before setResult, so the calling screen finds
					// the logged-in user when it gets RESULT_OK.
					CommenInfo.getInstance().setUserInfo(userInfo);
                    setResult(RESULT_OK);
                    doFinish();
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				doFinish();
			}
		} else if(CAAsyncTask.METHOD_NAME.equals(method)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginname", curLoginInfo.getUsername()));
			params.add(new BasicNameValuePair("password", curLoginInfo.getPassword()));
			// phonetype joins "android;" with the manufacturer and model and no separator between
			// them: manufacturer "Acme" and model "X1" give "android;AcmeX1".
			params.add(new BasicNameValuePair("phonetype", "android;" + Build.MANUFACTURER + Build.MODEL));
			params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
			LoginAsyncTask task = new LoginAsyncTask(this, params, true);
			task.execute("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin");
		}
	}

	@Override
	public void onAsyncTaskFail(String method) {
		// Only a failed login or CA request resets the pattern; other failures are ignored here.
		if("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin".equals(method)
				|| CAAsyncTask.METHOD_NAME.equals(method)) {
        	handler.sendEmptyMessageDelayed(0, DELAY_TIME);
		}
	}

	@Override
	public void onVersionInfoReceived(int version, String name, String url, int needca) {
		// A needca of 1 runs the CA step first; any other value logs in straight away.
		if(needca == 1) {
			CAAsyncTask task = new CAAsyncTask(this, true);
			task.execute();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loginname", curLoginInfo.getUsername()));
			params.add(new BasicNameValuePair("password", curLoginInfo.getPassword()));
			params.add(new BasicNameValuePair("phonetype", "android;" + Build.MANUFACTURER + Build.MODEL));
			params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
			LoginAsyncTask task = new LoginAsyncTask(this, params, true);
			task.execute("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/CheckLogin");
		}
	}
}
