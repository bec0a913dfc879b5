/*
 * Shows one activity's details and attendance counts, displays a QR code built from the activity
 * ID, and records check-ins from scanned codes. The ID arrives in the intent. init fetches the
 * details, and onAsyncTaskResult fills the text fields and the three-line attendance grid. The
 * right top-bar button opens ScanActivity; its result is split into a member ID and a name and
 * sent as a check-in request. A positive reply triggers a fresh details fetch so the counts
 * update. The not-checked-in row opens NotCheckinListActivity for the same activity.
 */
package com.dravilix.npc.activity.admin.checkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinActivity extends BaseActivity implements TopBarHolder.OnTopBarClickListener, View.OnClickListener {
	/**
	 * Intent extra key for the activity ID, which is used in both requests and in the QR content.
	 */
	public static String PARAM_ID = "param_id";
	
	private TextView title, type, organizer, startTime, stopTime, place, content;
	/**
	 * Three display strings, for expected, present and absent counts, rebuilt on each details
	 * reply.
	 */
	private List<String> personList;
	private LayoutInflater inflater;
	private ScrollView scrollView;
	/**
	 * memberName is stored before the check-in request is sent and read when its reply arrives, so
	 * a second scan before that reply changes the name shown.
	 */
	private String activityId, memberName;//memberName为扫码得到的代表姓名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_checkin);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		inflater = LayoutInflater.from(this);
		topBarHolder.setTitle("签到");
		topBarHolder.setRightButton("", R.drawable.checkin_scane);
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);
		activityId = getIntent().getStringExtra(PARAM_ID);
		title = (TextView) findViewById(R.id.record_title);
		type = (TextView) findViewById(R.id.type);
		organizer = (TextView) findViewById(R.id.organizer);
		startTime = (TextView) findViewById(R.id.start_time);
		stopTime = (TextView) findViewById(R.id.stop_time);
		place = (TextView) findViewById(R.id.place);
		content = (TextView) findViewById(R.id.content);
		
		personList = new ArrayList<String>();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		
		LinearLayout notCheckinLayout = (LinearLayout) findViewById(R.id.not_checkin_layout);
		notCheckinLayout.setOnClickListener(this);
		
		ImageView codeImg = (ImageView) findViewById(R.id.code_img);
		// The QR text is the activity ID, a colon and a fixed suffix; if encoding fails,
		// createQRImage returns null and the image is left empty.
		codeImg.setImageBitmap(createQRImage(activityId + ":示例机构履职系统活动ID"));
		
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("huodongId", activityId));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		// The same details request is sent again after each successful check-in.
		task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetHuoDonginfo");
	}
	
	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		doStartActivityForResult(ScanActivity.class, 0);
	}

	@Override
	public void onAsyncTaskResult(String method, String result) {
		if("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetHuoDonginfo".equals(method)){
			try {
				JSONArray array = new JSONArray(result);
				// An empty array means no activity was returned, and the fields are left
				// unchanged.
				if(array.length() == 0){
					showToastMsg("获取活动信息失败");
				}else{
					JSONObject jsonObject = array.getJSONObject(0);
					title.setText(jsonObject.getString("huodong_name"));
					type.setText(jsonObject.getString("hdlx"));
					organizer.setText(jsonObject.getString("huodong_zzdw"));
					startTime.setText(jsonObject.getString("huodong_shijian_ks"));
					stopTime.setText(jsonObject.getString("huodong_shijian_js"));
					place.setText(jsonObject.getString("huodong_didian"));
					content.setText(jsonObject.getString("huodong_shuoming"));
					// The absent count is derived: for example, yingdao 30 and shidao 26 give 4.
					// Both values are used as the server sends them.
					int yingdao = jsonObject.getInt("yingdao");
					int shidao = jsonObject.getInt("shidao");
					personList.clear();
					personList.add("应到：" + yingdao + "人");
					personList.add("实到：" + shidao + "人");
					personList.add("未到：" + (yingdao - shidao) + "人");
					adapter.notifyDataSetChanged();
					// Resets the scroll position to the top after the grid is refilled.
					scrollView.scrollTo(0, 0);
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}else if("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAddCheckIn".equals(method)){//签到
			try {
				// The reply is a plain integer: any value above 0 counts as success, 0 or less as
				// failure, and non-numeric text shows the error toast.
				int type = Integer.parseInt(result);
				if(type > 0){
					showToastMsg(memberName + "签到成功");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("huodongId", activityId));
					BaseAsyncTask task = new BaseAsyncTask(this, params);
					task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetHuoDonginfo");
				}else{
					showToastMsg("签到失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode.
		switch (resultCode) {
			case RESULT_OK://签到
				// Scan text must be ID:name; for example, "123:Name" gives ID 123 and name Name.
				// Text without a colon is rejected, and any parts after the second are ignored.
				String[] result = data.getStringExtra(
						ScanActivity.SCAN_RESULT).split(":");
				if (result.length < 2) {
					showToastMsg("二维码错误");
					break;
				}
				memberName = result[1];
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("huodongId", activityId));
				// Only the scanned ID is sent, under userList.
				params.add(new BasicNameValuePair("userList", result[0]));
				BaseAsyncTask task = new BaseAsyncTask(this, params);
				task.execute("http://npc-service.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/HuoDongAddCheckIn");
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse the delegation item layout with the number field hidden, so only the
			// prepared text shows.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.checkin_delegation_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(personList.get(position));
			TextView num = (TextView) convertView.findViewById(R.id.num);
			num.setVisibility(View.GONE);
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return personList.size();
		}
	};
	
	/**
	 * Encodes the text as a square UTF-8 QR code, copies each module into a pixel array and paints
	 * it into an ARGB bitmap; returns null if encoding throws.
	 */
	private Bitmap createQRImage(String url)  
    {  
        try   
        {  
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Side length in pixels, from CommenTool.dip2px for 150.
            final int QR_WIDTH = CommenTool.dip2px(this, 150);
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH, hints);  
            // Row-major buffer: the module at (x, y) goes to index y * QR_WIDTH + x, so x 2, y 1
            // at width 300 is index 302.
            int[] pixels = new int[QR_WIDTH * QR_WIDTH];
            for (int y = 0; y < QR_WIDTH; y++)  
            {  
                for (int x = 0; x < QR_WIDTH; x++)  
                {  
                    if (bitMatrix.get(x, y))  
                    {  
                    	// Set modules become opaque black and clear ones opaque white.
                    	pixels[y * QR_WIDTH + x] = 0xff000000; 
                    }else{
                    	pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }  
            }  
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_WIDTH, Bitmap.Config.ARGB_8888);  
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_WIDTH);  
            return bitmap;  
        }   
        catch (WriterException e)   
        {  
            e.printStackTrace();  
        }  
        return null;  
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Launched with request code 0, the same code as the scan launch.
		case R.id.not_checkin_layout://未签到
			Intent intent = new Intent(this, NotCheckinListActivity.class);
			intent.putExtra(NotCheckinListActivity.PARAM_ACTIVITY_ID, activityId);
			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}
	}
}
