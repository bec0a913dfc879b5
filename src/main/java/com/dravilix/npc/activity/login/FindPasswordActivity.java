/*
 * Runs a two-step password recovery: the user requests an SMS code, then submits it so the server
 * can confirm the phone number before the reset screen opens. A code request needs the phone
 * number and an image code that matches the one ImageCodeUtil drew, and timeStamp limits
 * successful requests to one per minute. Submitting sends the phone number and SMS code to
 * pwdrefer. onAsyncTaskResult, keyed by the request URL, opens ResetPasswordActivity with the
 * phone number on any pwdrefer reply other than "[]".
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
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.ImageCodeUtil;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener,
		View.OnClickListener {
	
	/**
	 * Exact text the pwdsend endpoint returns on success; only a reply equal to it starts the
	 * one-minute cooldown.
	 */
	private final String GET_CODE_SUCCESS = "请求成功，请耐心等待手机短信";
	
	private EditText phoneNum, imgCode, code;
	
	/** 验证码上次获取的时间戳，防止请求过于频繁 */
	private long timeStamp;
	
	private ImageView imgCodeIV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_password);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		topBarHolder.setTitle("找回密码");
		topBarHolder.setListener(this);
		
		phoneNum = (EditText)findViewById(R.id.phone_num);
		imgCode = (EditText)findViewById(R.id.input_img_code);
		code = (EditText)findViewById(R.id.input_code);
		
		imgCodeIV = (ImageView)findViewById(R.id.img_code);
		// The image code is drawn when the screen opens, and the refresh button redraws it from
		// the same ImageCodeUtil instance that the check in onClick compares against.
		imgCodeIV.setImageBitmap(ImageCodeUtil.getInstance().getBitmap(this));
		ImageView refresh = (ImageView)findViewById(R.id.refresh_img_code);
		refresh.setOnClickListener(this);
		
		TextView abtain = (TextView)findViewById(R.id.abtain_code);
		abtain.setOnClickListener(this);
		
		TextView commit = (TextView)findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void finish() {
		// finish is redirected to the inherited doFinish, so the back button and the successful
		// verification both leave through that route.
		super.doFinish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.refresh_img_code:
				imgCodeIV.setImageBitmap(ImageCodeUtil.getInstance().getBitmap(this));
				break;
			case R.id.abtain_code:
				String phonenum = phoneNum.getText().toString();
				if(CommenTool.isEmpty(phonenum)) {
					showToastMsg("请输入手机号码");
					return;
				}
				
				String imgcode = imgCode.getText().toString();
				if(CommenTool.isEmpty(imgcode)) {
					showToastMsg("请输入图形码");
					return;
				}
				
				// The comparison uses equals, so it is exact and case-sensitive: "aB3d" typed
				// against "ab3d" is refused.
				if(!ImageCodeUtil.getInstance().getCode().equals(imgcode)) {
					showToastMsg("图形码错误");
					return;
				}
				
				// timeStamp starts at 0, so the first request always passes; after a success, a
				// second request 45 s later gives 45,000 < 60,000 and is refused.
				if(System.currentTimeMillis() - timeStamp < 1000 * 60) {
					showToastMsg("您的请求过于频繁，请稍后再试");
					return;
				}
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phoneID", phonenum));
				params.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));

				BaseAsyncTask task = new BaseAsyncTask(this, params);
				task.execute("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/pwdsend");
				break;
			case R.id.commit:
				String phonenumstr = phoneNum.getText().toString();
				if(CommenTool.isEmpty(phonenumstr)) {
					showToastMsg("请输入手机号码");
					return;
				}
				
				// Unlike a code request, submitting needs only the phone number and the SMS code,
				// with no image code.
				String codestr = code.getText().toString();
				if(CommenTool.isEmpty(codestr)) {
					showToastMsg("请输入短信验证码");
					return;
				}
				
				List<NameValuePair> params3 = new ArrayList<NameValuePair>();
				params3.add(new BasicNameValuePair("phoneID", phonenumstr));
				params3.add(new BasicNameValuePair("checkcode", codestr));
				params3.add(new BasicNameValuePair("theAPPid", "YOUR_APP_ID"));
				
				BaseAsyncTask task3 = new BaseAsyncTask(this, params3);
				task3.execute("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/pwdrefer");
				break;
		}
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/pwdrefer".equals(method)) {
			// A "[]" reply means the server matched no record for this phone number and code.
			if("[]".equals(result)) {
				showToastMsg("验证失败");
			} else {
				Intent intent = new Intent(this, ResetPasswordActivity.class);
				// The phone number is read from the field again when the reply arrives, not taken
				// from the value that was sent.
				intent.putExtra("param_phone_num", phoneNum.getText().toString());
				startActivity(intent);
				finish();
			}
		} else if("http://api.service.example:8099/appjiekout/jiekou/gonggong.asmx/pwdsend".equals(method)) {
			// The server's message is shown as it is, whether or not it is the success text.
			showToastMsg(result);
			if(GET_CODE_SUCCESS.equals(result)) {
				timeStamp = System.currentTimeMillis();
			}
		}
	}
}
