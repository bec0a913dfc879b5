/*
 * Shows the signed-in representative's card and lets them check in to an activity by scanning its
 * QR code. init requests the representative record by user GUID. onAsyncTaskResult then fills the
 * text fields from the first entry and starts two image downloads, one for the QR code and one for
 * the head picture. The scan button opens ScanActivity, and onActivityResult checks the scanned
 * text and posts a check-in whose outcome comes back through the same onAsyncTaskResult. The two
 * replies are told apart only by the URL each BaseAsyncTask was started with.
 */
package com.dravilix.npc.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.activity.admin.checkin.ScanActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.asynctask.DownloadImageAsyncTask;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, View.OnClickListener {
	
	private String photoDir;
	private ImageView image;
	private ImageView code;
	private TextView name;
	private TextView delegation;
	private TextView sex;
	private TextView phone;
	private TextView birthday;
	private TextView nation;
	private TextView job;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_card);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// Downloaded images for this card are stored under this external-storage path, which
		// MineFragment also uses.
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rendadaibiao/photo/user_info/";
		
		topBarHolder.setTitle("名片");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(4);
		
		image = (ImageView) findViewById(R.id.image);
		code = (ImageView) findViewById(R.id.code);
		name = (TextView) findViewById(R.id.name);
		delegation = (TextView) findViewById(R.id.delegation);
		sex = (TextView) findViewById(R.id.sex);
		phone = (TextView) findViewById(R.id.phone);
		birthday = (TextView) findViewById(R.id.birthday);
		nation = (TextView) findViewById(R.id.nation);
		job = (TextView) findViewById(R.id.job);
		ImageView scan = (ImageView) findViewById(R.id.scan);
		scan.setOnClickListener(this);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserGuid", userInfo.getUser_GUID()));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBinfoByUserGuid");
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if ("http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBinfoByUserGuid".equals(method)) {
			try {
				JSONArray array = new JSONArray(result);
				// An empty array means the server has no record for this user, so the text fields
				// stay unfilled and no download starts.
				if (array.length() == 0) {
					showToastMsg("获取代表信息失败");
					return;
				}
				JSONObject obj = array.getJSONObject(0);
				// getString throws when a key is missing. Fields set before that key stay filled,
				// the catch shows the error toast, and neither image download starts.
				name.setText(obj.getString("RDDB_Name"));
				delegation.setText(obj.getString("DBT_NAME"));
				sex.setText(obj.getString("RDDB_Sex"));
				phone.setText(obj.getString("RDDB_Tel"));
				birthday.setText(obj.getString("RDDB_Birthday"));
				nation.setText(obj.getString("RDDB_Nation"));
				job.setText(obj.getString("RDDB_Job"));
				
				// Both downloads use the thread-pool executor so they run side by side, instead of
				// one waiting for the other on AsyncTask's default serial executor. Each writes
				// into photoDir and fills its own ImageView.
				DownloadImageAsyncTask task = new DownloadImageAsyncTask(this, code);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://npc-portal.example:8099/File/QRCode/", obj.getString("RDDB_QRCode"), photoDir);
				DownloadImageAsyncTask task2 = new DownloadImageAsyncTask(this, image);
				task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://npc-portal.example:8099/File/headimage/", obj.getString("RDDB_HeadPic"), photoDir);
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAddCheckIn".equals(method)) {
			try {
				// The service returns a count: "1" means checked in, "0" means it failed, and
				// non-numeric text goes to the catch.
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("签到成功");
				} else {
					showToastMsg("签到失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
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
		case R.id.scan:
			Intent intent = new Intent(CardActivity.this, ScanActivity.class);
			// Tab 4 is the same index this screen passes to the bottom bar.
			intent.putExtra(ScanActivity.PARAM_TAB_INDEX, 4);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any RESULT_OK reply is treated as a scan. Every
		// other code goes to the base class.
		switch (resultCode) {
		case RESULT_OK:
			String result = data.getStringExtra(ScanActivity.SCAN_RESULT);
			// scanned text is "<activity id>:<marker>"
			String[] pcs = result.split(":");
			// For example, "57:" followed by the marker splits into two pieces and gives huodongId
			// 57. Text with a second colon gives three pieces and is rejected. "57:" alone gives
			// one piece, because split drops trailing empty strings.
			if (pcs.length != 2 || !"示例机构履职系统活动ID".equals(pcs[1])) {
				showToastMsg("二维码错误");
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("huodongId", pcs[0]));
			params.add(new BasicNameValuePair("userList", userInfo.getUser_GUID()));
			BaseAsyncTask task = new BaseAsyncTask(CardActivity.this, params);
			task.execute("http://npc-portal.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAddCheckIn");
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
