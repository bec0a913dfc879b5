/*
 * Builds the settings tab for the signed-in user from the shared UserInfo: it fills the name,
 * shows the stored push-notification mode and hides the card entry for non-representatives. One
 * onClick switch routes every menu row, either opening a screen through the host BaseActivity,
 * starting an update check or logging out. The representative-info request reports to the host
 * activity, and onRDDBinfoReceived turns that reply into a head-picture download.
 * PushSettingPopwindow reports mode changes back through onPushSettingSelect.
 */
package com.dravilix.npc.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.hyphenate.chatuidemo.ui.BlacklistActivity;
import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.admin.checkin.ScanActivity;
import com.dravilix.npc.activity.login.LoginActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.asynctask.CheckUpdateAsyncTask;
import com.dravilix.npc.asynctask.DownloadImageAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.commen.SharedPreferenceInfo;
import com.dravilix.npc.data.UserInfo;
import com.dravilix.npc.view.popwindow.PushSettingPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener, PushSettingPopwindow.OnPushSettingListener {
	
	/**
	 * Created once per view in init and reused for every push-setting click, so its selection is
	 * refreshed from the model before each show.
	 */
	private PushSettingPopwindow pushSettingPopwindow;
	private DemoModel settingsModel;
	private UserInfo userInfo;
	
	private TextView pushText;
	private ImageView image;
	
	private String photoDir;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		init(view);
		return view;
	}
	
	private void init(View view) {
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rendadaibiao/photo/user_info/";
		// A signed-in user is required here: a null UserInfo would fail on the next lines.
		userInfo = CommenInfo.getInstance().getUserInfo();
		
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(userInfo.getLoginname());
		image = (ImageView) view.findViewById(R.id.image);
		
		TextView card = (TextView) view.findViewById(R.id.card);
		card.setOnClickListener(this);
		TextView scan = (TextView) view.findViewById(R.id.scan);
		scan.setOnClickListener(this);
		TextView pushSetting = (TextView) view.findViewById(R.id.push_setting);
		pushSetting.setOnClickListener(this);
		pushText = (TextView) view.findViewById(R.id.push_text);
		TextView blackList = (TextView) view.findViewById(R.id.black_list);
		blackList.setOnClickListener(this);
		TextView codeDownload = (TextView) view.findViewById(R.id.code_download);
		codeDownload.setOnClickListener(this);
		TextView modifyPassword = (TextView) view.findViewById(R.id.modify_password);
		modifyPassword.setOnClickListener(this);
		TextView setGesture = (TextView) view.findViewById(R.id.set_gesture);
		setGesture.setOnClickListener(this);
		TextView update = (TextView) view.findViewById(R.id.update);
		update.setOnClickListener(this);
		TextView help = (TextView) view.findViewById(R.id.help);
		help.setOnClickListener(this);
		TextView feedback = (TextView) view.findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		TextView about = (TextView) view.findViewById(R.id.about);
		about.setOnClickListener(this);
		TextView ca = (TextView) view.findViewById(R.id.ca);
		ca.setOnClickListener(this);
		TextView logout = (TextView) view.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		
		settingsModel = DemoHelper.getInstance().getModel();
		// Mode 0 is shown as always on, 1 as on only at night, and every other value as off;
		// onPushSettingSelect uses the same mapping.
		if (settingsModel.getSettingMsgNotification() == 0) {
			pushText.setText("开启");
		} else if (settingsModel.getSettingMsgNotification() == 1) {
			pushText.setText("只在夜间开启(22:00-7:00)");
		} else {
			pushText.setText("关闭");
		}
		pushSettingPopwindow = new PushSettingPopwindow(getActivity(), this);
		
		// the card entry is only for representatives (member type 301)
		if (!"301".equals(userInfo.getMember_Type())) {
			card.setVisibility(View.GONE);
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserGuid", userInfo.getUser_GUID()));
		// The task is given the host activity, not this fragment, so the reply goes to that
		// activity's onAsyncTaskResult. The cast requires the fragment to sit in a BaseActivity.
		BaseAsyncTask task = new BaseAsyncTask((BaseActivity) getActivity(), params);
		task.execute("http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBinfoByUserGuid");
	}

	@Override
	public void onClick(View view) {
		// Every screen here is started from the host activity, so results, including the scan
		// result, are delivered to that activity's onActivityResult and not to this fragment.
		BaseActivity activity = (BaseActivity) getActivity();
		switch (view.getId()) {
		case R.id.scan:
			Intent intent = new Intent(activity, ScanActivity.class);
			intent.putExtra(ScanActivity.PARAM_TAB_INDEX, 4);
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(0, 0);
			break;
		case R.id.card:
			activity.doStartActivityForResult(CardActivity.class, 0);
			break;
		case R.id.push_setting:
			pushSettingPopwindow.setSelected(settingsModel.getSettingMsgNotification());
			pushSettingPopwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case R.id.black_list:
			activity.doStartActivityForResult(BlacklistActivity.class, 0);
			break;
		case R.id.code_download:
			activity.doStartActivityForResult(CodeDownloadActivity.class, 0);
			break;
		case R.id.modify_password:
			activity.doStartActivityForResult(ModifyPasswordActivity.class, 0);
			break;
		case R.id.set_gesture:
			activity.doStartActivityForResult(SetGestureActivity.class, 0);
			break;
		case R.id.update:
			CheckUpdateAsyncTask task = new CheckUpdateAsyncTask(activity, true);
			task.execute();
			break;
		case R.id.help:
			// Representatives (type 301) get the RDDB help page and everyone else gets the GZRY
			// one, both opened under tab 4.
			if ("301".equals(userInfo.getMember_Type())) {
				activity.startH5Activity("RDDB_helper.aspx?", "在线帮助", 4);
			} else {
				activity.startH5Activity("GZRY_helper.aspx?", "在线帮助", 4);
			}
			break;
		case R.id.feedback:
			activity.doStartActivityForResult(FeedbackActivity.class, 0);
			break;
		case R.id.about:
			activity.doStartActivityForResult(AboutActivity.class, 0);
			break;
		case R.id.ca:
			activity.doStartActivityForResult(CAActivity.class, 0);
			break;
		case R.id.logout:
			// Clears the saved password and the remember and auto-login flags before the login
			// screen starts, so that screen finds no stored credentials. The shared user is set to
			// null and the chat session is logged out before the host activity finishes.
			SharedPreferenceInfo sharedPreferenceInfo = new SharedPreferenceInfo(activity);
			sharedPreferenceInfo.setPassword("");
			sharedPreferenceInfo.setRemember(false);
			sharedPreferenceInfo.setAutoLogin(false);
			CommenInfo.getInstance().setUserInfo(null);
			DemoHelper.getInstance().logout(false, null);
			activity.doStartActivity(LoginActivity.class);
			activity.doFinish();
			break;
		}
	}
	
	/**
	 * Takes the raw reply of the representative-info request and starts the head-picture download
	 * from the first array entry. An empty array leaves the image unchanged without a message. A
	 * reply that is not a JSON array, or an entry without RDDB_HeadPic, shows the error toast. The
	 * cast needs the fragment still attached to a BaseActivity.
	 */
	public void onRDDBinfoReceived(String result) {
		BaseActivity activity = (BaseActivity) getActivity();
		
		try {
			JSONArray array = new JSONArray(result);
			if (array.length() == 0) {
				return;
			}
			JSONObject obj = array.getJSONObject(0);
			DownloadImageAsyncTask task = new DownloadImageAsyncTask(activity, image);
			// The arguments are the base folder URL, the file name from the reply and the local
			// directory. The thread-pool executor lets this download run beside other AsyncTasks
			// instead of queuing on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://npc-portal.example:8099/File/headimage/", obj.getString("RDDB_HeadPic"), photoDir);
		} catch (JSONException e) {
			activity.showToastMsg("接口返回值异常");
			e.printStackTrace();
		}
	}

	@Override
	public void onPushSettingSelect(int type) {
		if (type == 0) {
			pushText.setText("开启");
		} else if (type == 1) {
			pushText.setText("只在夜间开启(22:00-7:00)");
		} else {
			pushText.setText("关闭");
		}
		// The mode is saved to the chat settings model, which is where init and the next popup
		// read it from.
		settingsModel.setSettingMsgNotification(type);
	}

}
