/*
 * Lets a user set a new password for the phone number passed in the starting intent. Commit checks
 * that the new password is non-empty and was typed twice identically, then posts it with the
 * number. The server's reply text is always shown, and the screen closes only when that text
 * equals RESULT_SUCCESS.
 */
package com.dravilix.npc.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResetPasswordActivity extends BaseActivity implements
		TopBarHolder.OnTopBarClickListener, View.OnClickListener {
	public static final String PARAM_PHONE_NUM = "param_phone_num";
	private EditText newPassword;
	private EditText newAgain;

	private String phoneNum;
	private String newstr;
	/**
	 * Compared by exact string equality with the whole server reply, so any difference in the
	 * reply's wording keeps the screen open even if the reset worked.
	 */
	private final String RESULT_SUCCESS = "修改密码重置成功";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_password);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("修改密码");
		topBarHolder.setListener(this);

		// This is null if the caller did not put PARAM_PHONE_NUM, and it is sent unchecked as
		// phoneID.
		phoneNum = getIntent().getStringExtra(PARAM_PHONE_NUM);

		newPassword = (EditText) findViewById(R.id.newpassword);
		newAgain = (EditText) findViewById(R.id.newpassword_again);

		TextView commit = (TextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}

	/**
	 * Routes every finish, including the top bar's back button and a successful reset, through
	 * BaseActivity.doFinish.
	 */
	@Override
	public void finish() {
		super.doFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			newstr = newPassword.getText().toString();
			// Each check stops at its first failure with a toast and sends nothing.
			if (CommenTool.isEmpty(newstr)) {
				showToastMsg("请输入新密码");
				break;
			}
			if (!newstr.equals(newAgain.getText().toString())) {
				showToastMsg("两次密码输入不一致");
				break;
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneID", phoneNum));
			params.add(new BasicNameValuePair("newpwd", newstr));
			params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));

			BaseAsyncTask t = new BaseAsyncTask(this, params);
			t.execute("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/pwdreset");

			break;

		default:
			break;
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/pwdreset".equals(method)) {
			showToastMsg(result);
			if(RESULT_SUCCESS.equals(result)){
				finish();
			}
		}
	}
}
