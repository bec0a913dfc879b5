/*
 * Changes the user's password. Commit checks the three fields, posts the old and new password with
 * the user ID to UpdatePassword, and keeps the new value in newstr for the reply. On a positive
 * count the new password is written to the local login database under the login name, creating the
 * row if none exists, and the screen closes.
 */
package com.dravilix.npc.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.data.db.UserLoginDB;
import com.dravilix.npc.data.db.UserLoginInfo;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPasswordActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, View.OnClickListener {
	
	private EditText oldPassword;
	private EditText newPassword;
	private EditText newAgain;
	
	/**
	 * Set on each commit and read by onAsyncTaskResult, which saves this value, not the current
	 * field text, to the local database.
	 */
	private String newstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_password);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		topBarHolder.setTitle("修改密码");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(4);
		
		oldPassword = (EditText) findViewById(R.id.oldpassword);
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
	public void onRightButtonClick() {}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commit:
			String oldstr = oldPassword.getText().toString();
			if (CommenTool.isEmpty(oldstr)) {
				showToastMsg("请输入旧密码");
				return;
			}
			newstr = newPassword.getText().toString();
			if (CommenTool.isEmpty(newstr)) {
				showToastMsg("请输入新密码");
				return;
			}
			// Both new fields must match exactly, including case and spaces. The old password is
			// not checked here and is sent as typed.
			if (!newstr.equals(newAgain.getText().toString())) {
				showToastMsg("两次密码输入不一致");
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("oldPassword", oldstr));
			params.add(new BasicNameValuePair("newPassoword", newstr));
			params.add(new BasicNameValuePair("Userid", userInfo.getUser_ID()));
			BaseAsyncTask task = new BaseAsyncTask(this, params);
			task.execute("http://npc-portal.example:8099/appjiekout/jiekou/gonggong.asmx/UpdatePassword");
			break;
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://npc-portal.example:8099/appjiekout/jiekou/gonggong.asmx/UpdatePassword".equals(method)) {
			try {
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("保存成功");
					UserLoginDB db = new UserLoginDB(this);
					// The local variable shadows the userInfo field; this.userInfo still gives the
					// signed-in user whose login name keys the row.
					UserLoginInfo userInfo = db.getUserInfo(this.userInfo.getLoginname());
					if (userInfo == null) {
						userInfo = new UserLoginInfo();
						userInfo.setUsername(this.userInfo.getLoginname());
					}
					userInfo.setPassword(newstr);
					db.insertOrUpdate(userInfo);
					finish();
				} else {
					showToastMsg("保存失败");
				}
			} catch (NumberFormatException e) {
				// A non-numeric reply is shown as it is, so any server message reaches the user
				// directly.
				showToastMsg(result);
				e.printStackTrace();
			}
		}
	}

}
