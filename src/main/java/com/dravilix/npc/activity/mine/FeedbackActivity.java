/*
 * Collects a free-text suggestion and posts it with the user ID to the yijianfankui service. A
 * commit click checks the text and starts a BaseAsyncTask. The reply returns through
 * onAsyncTaskResult, keyed by the same URL, and a positive count closes the screen.
 */
package com.dravilix.npc.activity.mine;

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

public class FeedbackActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, View.OnClickListener {
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is in place before the base onCreate runs, and init uses topBarHolder and
		// bottomBarHolder only after it.
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		topBarHolder.setTitle("意见反馈");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(4);
		
		editText = (EditText) findViewById(R.id.edittext);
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
			String str = editText.getText().toString();
			// Blank input never reaches the network; the user is told what to enter and the click
			// ends here.
			if (CommenTool.isEmpty(str)) {
				showToastMsg("请输入你的问题和建议");
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("yijianneirong", str));
			params.add(new BasicNameValuePair("UserId", userInfo.getUser_ID()));
			BaseAsyncTask task = new BaseAsyncTask(this, params);
			task.execute("http://npc-portal.example:8099/appjiekout/jiekou/gonggong.asmx/yijianfankui");
			break;
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		// The method string is the URL the task was started with, so it must match the one in
		// onClick exactly. A reply of "1" closes the screen. A reply of "0" keeps the screen open
		// with the text intact for another try, and non-integer text goes to the catch.
		if ("http://npc-portal.example:8099/appjiekout/jiekou/gonggong.asmx/yijianfankui".equals(method)) {
			try {
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("提交成功");
					finish();
				} else {
					showToastMsg("提交失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
	}

}
