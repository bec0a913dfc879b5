/*
 * Shows and edits one performance record. With a PerformanceRecord passed under PARAM_RECORD, it
 * shows that record, read-only once posted; without one, it starts a new record and restores the
 * user's draft from shared preferences. Every server call is a BaseAsyncTask or
 * PostFilesAsyncTask, and onAsyncTaskResult tells the replies apart by comparing the method string
 * with the endpoint each call used. Photos live in two lists: photoList holds names already on the
 * server and addPhotoList holds local paths still to upload. Saving sends the fields first and
 * uploads addPhotoList only after the server accepts them; success closes the screen with
 * RESULT_OK.
 */
package com.dravilix.npc.activity.member.performanceRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.asynctask.BaseAsyncTask;
import com.dravilix.npc.asynctask.DownloadImageAsyncTask;
import com.dravilix.npc.asynctask.PostFilesAsyncTask;
import com.dravilix.npc.commen.SharedPreferenceInfo;
import com.dravilix.npc.data.ActivityTypeInfo;
import com.dravilix.npc.data.PerformanceRecord;
import com.dravilix.npc.tools.CommenTool;
import com.dravilix.npc.view.TopBarHolder.OnTopBarClickListener;
import com.dravilix.npc.view.popwindow.ChoosePhotoPopwindow;
import com.dravilix.npc.view.popwindow.ChoosePhotoPopwindow.OnPhotoChooseListener;
import com.dravilix.npc.view.popwindow.DatePickPopwindow;
import com.dravilix.npc.view.popwindow.TypeSelectPopwindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceDetailActivity extends BaseActivity implements
		OnTopBarClickListener, OnClickListener, OnItemClickListener,
		OnPhotoChooseListener, OnItemLongClickListener {

	/**
	 * Intent extra key for the Serializable PerformanceRecord; when the extra is absent the screen
	 * creates a new record.
	 */
	public static String PARAM_RECORD = "performance_record";

	private EditText title;
	private TextView time;
	private EditText content;
	private TextView type;
	private EditText person;
	private EditText remark;

	/**
	 * Position in activityTypeList of the chosen type, or -1 when none is chosen; a restored draft
	 * can set it before the list has loaded.
	 */
	private int typeIndex = -1;
	private List<ActivityTypeInfo> activityTypeList;
	private TypeSelectPopwindow typeSelectPopwindow;
	private DatePickPopwindow datePickPopwindow;

	private LayoutInflater inflater;
	private ChoosePhotoPopwindow choosePhotoPopwindow;

	/**
	 * photoList holds server file names for this record, addPhotoList holds local file paths shot
	 * or picked here and not yet uploaded; the grid shows photoList first, then addPhotoList.
	 */
	private ArrayList<String> photoList;
	private ArrayList<String> addPhotoList;
	/**
	 * Decoded thumbnails, keyed by server file name for downloaded photos and by full local path
	 * for added ones, so each image is decoded once rather than on every getView.
	 */
	private HashMap<String, Bitmap> bitmapCatch = new HashMap<String, Bitmap>();

	/**
	 * Set in init to the external-storage folder for camera shots and downloaded photos; the
	 * trailing slash lets code append a bare file name.
	 */
	public static String photoDir;
	private String imageFilePath;

	private int imgWidth;
	private int imgHeight;

	private PerformanceRecord performanceRecord;

	/**
	 * Grid position chosen by a long press, read again when the dialog is confirmed and again when
	 * the server confirms an image delete.
	 */
	private int toDeleteIndex;

	private SharedPreferenceInfo sharedPreferenceInfo;

	/**
	 * Id sent as lvzhi_guid with a save and passed to the photo upload: the passed record's guid,
	 * or a random UUID for a new record.
	 */
	private String performanceGuid;

	/**
	 * Set once the server has saved the new record, so that a save after a failed photo upload
	 * modifies it under the same id.
	 */
	private boolean performanceSaved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_performance_detail);
		super.onCreate(savedInstanceState);

		init();

	}

	/**
	 * Wires the views, then branches: an existing record fills the fields and asks GetLvZhiDetails
	 * for its photo names, a new one restores the draft. Both paths then request the activity type
	 * dictionary, whose reply fills activityTypeList later.
	 */
	private void init() {
		inflater = LayoutInflater.from(this);
		sharedPreferenceInfo = new SharedPreferenceInfo(this);
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/rendadaibiao/photo/performance_record/";
		File file = new File(photoDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		topBarHolder.setTitle("履职详情");
		topBarHolder.setListener(this);
		bottomBarHolder.setSelected(1);

		title = (EditText) findViewById(R.id.record_title);
		time = (TextView) findViewById(R.id.time);
		type = (TextView) findViewById(R.id.type);
		person = (EditText) findViewById(R.id.person);
		content = (EditText) findViewById(R.id.content);
		remark = (EditText) findViewById(R.id.remark);

		TextView save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		TextView commit = (TextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);

		// Thumbnail target of 75dp in pixels, which getBitmap uses to choose a sample size.
		imgWidth = CommenTool.dip2px(this, 75);
		imgHeight = CommenTool.dip2px(this, 75);

		photoList = new ArrayList<String>();
		addPhotoList = new ArrayList<String>();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		choosePhotoPopwindow = new ChoosePhotoPopwindow(this, this);

		performanceRecord = (PerformanceRecord) getIntent()
				.getSerializableExtra(PARAM_RECORD);
		if (performanceRecord != null) {
			title.setText(performanceRecord.getTitle());
			time.setText(performanceRecord.getDate());
			type.setText(performanceRecord.getTypeName());
			person.setText(performanceRecord.getPerson());
			content.setText(performanceRecord.getContent());
			remark.setText(performanceRecord.getRemark());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("lvZhiId", performanceRecord
					.getGuid()));
			BaseAsyncTask task = new BaseAsyncTask(this, params);
			task.execute("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/GetLvZhiDetails");

			// A posted record is read-only: text fields cannot take focus, save and commit are
			// hidden, and type and time get no click listener, so their popups never open.
			if (performanceRecord.isPost()) {
				title.setFocusable(false);
				person.setFocusable(false);
				content.setFocusable(false);
				remark.setFocusable(false);

				save.setVisibility(View.GONE);
				commit.setVisibility(View.GONE);
			} else {
				topBarHolder.setRightButton("",
						R.drawable.performance_detail_delete);
				type.setOnClickListener(this);
				time.setOnClickListener(this);
			}
		} else {
			type.setOnClickListener(this);
			time.setOnClickListener(this);

			// The draft is the JSON that finish stores under the login name. An empty or
			// unparsable draft, or a missing key, throws JSONException, which is caught with any
			// earlier fields already filled.
			try {
				JSONObject obj = new JSONObject(
						sharedPreferenceInfo.getPerformanceRecord(userInfo
								.getLoginname()));
				title.setText(obj.getString("title"));
				time.setText(obj.getString("time"));
				// Only the index is stored, so the type name appears later, in the GetDic reply,
				// once activityTypeList holds the types.
				typeIndex = obj.getInt("type");
				person.setText(obj.getString("person"));
				content.setText(obj.getString("content"));
				remark.setText(obj.getString("remark"));
				String urls = obj.getString("urls");
				if (!CommenTool.isEmpty(urls)) {
					// Added photos are kept as one comma-joined string of paths, so "a.jpg,b.jpg"
					// becomes two entries.
					addPhotoList.addAll(Arrays.asList(urls.split(",")));
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Created empty here and filled in place by the GetDic reply; the type popup is given this
		// same list object.
		activityTypeList = new ArrayList<ActivityTypeInfo>();
		typeSelectPopwindow = new TypeSelectPopwindow(this, activityTypeList,
				popwindowlistener);
		datePickPopwindow = new DatePickPopwindow(this, false);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "0102"));
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/GetDic");
	}

	/**
	 * Type popup choice: the position becomes typeIndex and the type's name is shown.
	 */
	private OnItemClickListener popwindowlistener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			typeSelectPopwindow.dismiss();
			typeIndex = position;
			type.setText(activityTypeList.get(position).getName());
		}
	};
	/**
	 * Called before popups and dialogs open; when no view has focus there is no keyboard window to
	 * hide.
	 */
	private void hideSoftInput() {
		View focus = this.getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// Only a passed-in record that is not yet posted can be deleted; the LvZhiDel reply closes
		// the screen on success.
		if (performanceRecord != null && !performanceRecord.isPost()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否删除？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("lvzhi_guid",
									performanceRecord.getGuid()));
							BaseAsyncTask task = new BaseAsyncTask(
									PerformanceDetailActivity.this, params);
							task.execute("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/LvZhiDel");
						}
					});
			builder.setNeutralButton("取消", null);
			builder.show();
		}
	}

	/**
	 * Also reached from the top bar's back button. An existing record or an empty new form closes
	 * at once, while a new form with any input asks whether to keep a draft. The success paths in
	 * onAsyncTaskResult call super.finish directly and so skip this prompt.
	 */
	@Override
	public void finish() {
		if (performanceRecord != null
				|| (CommenTool.isEmpty(title.getText().toString())
						&& CommenTool.isEmpty(type.getText().toString())
						&& CommenTool.isEmpty(person.getText().toString())
						&& CommenTool.isEmpty(time.getText().toString())
						&& CommenTool.isEmpty(content.getText().toString())
						&& CommenTool.isEmpty(remark.getText().toString()) && addPhotoList
						.size() <= 0)) {
			super.finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否保存？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								JSONObject obj = new JSONObject();
								obj.put("title", title.getText().toString());
								obj.put("type", typeIndex);
								obj.put("person", person.getText().toString());
								obj.put("time", time.getText().toString());
								obj.put("content", content.getText().toString());
								obj.put("remark", remark.getText().toString());
								// Joins paths with commas, so ["a","b"] gives "a,b"; with no added
								// photos urls stays null, and JSONObject.put with a null value
								// leaves the key out.
								String urls = null;
								for (String name : addPhotoList) {
									if (urls == null) {
										urls = name;
									} else {
										urls = urls + "," + name;
									}
								}
								obj.put("urls", urls);
								sharedPreferenceInfo.setPerformanceRecord(
										userInfo.getLoginname(), obj.toString());
								// Calls the outer class's super.finish, because calling finish
								// here would show this prompt again.
								PerformanceDetailActivity.super.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Declining writes an empty string, which discards any earlier draft
							// for this login.
							sharedPreferenceInfo.setPerformanceRecord(
									userInfo.getLoginname(), "");
							PerformanceDetailActivity.super.finish();
						}
					});
			builder.show();
		}
	}

	/**
	 * isPost is 0 for save and 1 for commit and is sent as IsPost. Checks run in order, and the
	 * first failure shows a toast and returns with no request: title is required and at most 50
	 * characters, time is required, content is required and at most 400 characters, and remark is
	 * at most 400 characters.
	 */
	private void savePerformance(int isPost) {
		String titleStr = title.getText().toString();
		if (CommenTool.isEmpty(titleStr)) {
			showToastMsg("请输入标题");
			return;
		}
		if (titleStr.length() > 50) {
			showToastMsg("标题不能超过50字");
			return;
		}

		String timeStr = time.getText().toString();
		if (CommenTool.isEmpty(timeStr)) {
			showToastMsg("请选择时间");
			return;
		}

		String contentStr = content.getText().toString();
		if (CommenTool.isEmpty(contentStr)) {
			showToastMsg("请输入内容");
			return;
		}
		if (contentStr.length() > 400) {
			showToastMsg("内容不能超过400字");
			return;
		}

		String remarkStr = remark.getText().toString();
		if (remarkStr.length() > 400) {
			showToastMsg("备注不能超过400字");
			return;
		}

		String type;
		String method;
		// An existing record keeps its guid and is modified; typeIndex -1 means the type was not
		// changed, so the record's own type id is sent.
		if (performanceRecord != null) {
			performanceGuid = performanceRecord.getGuid();
			if (typeIndex == -1) {
				type = performanceRecord.getType();
			} else {
				type = activityTypeList.get(typeIndex).getGUID();
			}
			method = "LvZhiMod";
		} else {
			// A new record needs a type, and the upper bound also covers a draft index that the
			// loaded list cannot serve; for example, index 3 with an empty list shows the prompt.
			if (typeIndex == -1 || typeIndex >= activityTypeList.size()) {
				showToastMsg("请选择类型");
				return;
			}
			// A new record gets its id on its first save, and is modified once the server has it.
			if (!performanceSaved)
				performanceGuid = UUID.randomUUID().toString();
			type = activityTypeList.get(typeIndex).getGUID();
			method = performanceSaved ? "LvZhiMod" : "LvZhiAdd";
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lvzhi_guid", performanceGuid));
		params.add(new BasicNameValuePair("Title", titleStr));
		params.add(new BasicNameValuePair("Type", type));
		params.add(new BasicNameValuePair("content", contentStr));
		params.add(new BasicNameValuePair("remark", remarkStr));
		params.add(new BasicNameValuePair("shouming", ""));
		params.add(new BasicNameValuePair("AddUser", userInfo.getUser_GUID()));
		params.add(new BasicNameValuePair("IsPost", "" + isPost));
		params.add(new BasicNameValuePair("lvzhi_cyr", person.getText()
				.toString()));
		params.add(new BasicNameValuePair("lvzhi_Time", timeStr));
		// The reply comes back to onAsyncTaskResult under the LvZhiAdd or LvZhiMod endpoint.
		BaseAsyncTask task = new BaseAsyncTask(this, params);
		task.execute("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/" + method);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any click is handled, so popups and validation toasts are not
		// covered.
		hideSoftInput();
		switch (v.getId()) {
		case R.id.save:
			savePerformance(0);
			break;
		case R.id.commit:
			savePerformance(1);
			break;
		case R.id.type:
			typeSelectPopwindow.showAtLocation(type, Gravity.CENTER, 0, 0);
			break;
		case R.id.time:
			// The date popup is handed the time view so it can write the picked date into it.
			datePickPopwindow.setTextView(time);
			datePickPopwindow.showAtLocation(time, Gravity.CENTER, 0, 0);
			break;
		}
	}

	/**
	 * Every reply whose text should be a number goes through Integer.parseInt, and a non-numeric
	 * reply or bad JSON only shows a toast, leaving the screen open.
	 */
	@Override
	public void onAsyncTaskResult(String method, String result) {
		// GetDic reply: type objects are appended to activityTypeList, then a typeIndex restored
		// from the draft shows its name if it is in range.
		if ("http://npc-server.example:8099/appjiekout/jiekou/gonggong.asmx/GetDic".equals(method)) {
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					activityTypeList.add(new ActivityTypeInfo(array
							.getJSONObject(i)));
				}
				if (typeIndex >= 0 && typeIndex < activityTypeList.size()) {
					type.setText(activityTypeList.get(typeIndex).getName());
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/GetLvZhiDetails".equals(method)) {
			// GetLvZhiDetails reply: the first element's urls field, split on commas, replaces
			// photoList. An empty array shows a toast, and an empty urls value leaves the list as
			// it was.
			try {
				JSONArray array = new JSONArray(result);
				if (array.length() > 0) {
					String urls = ((JSONObject) array.get(0)).getString("urls");
					if (!CommenTool.isEmpty(urls)) {
						photoList.clear();
						photoList.addAll(Arrays.asList(urls.split(",")));
						adapter.notifyDataSetChanged();
					}
				} else {
					showToastMsg("获取履职记录失败");
				}
			} catch (JSONException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/LvZhiAdd".equals(method)
				|| "http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/LvZhiMod"
						.equals(method)) {
			// Save reply: a positive number means the server accepted it. The flag set here makes
			// any later save use LvZhiMod with the same guid. With added photos, closing waits for
			// the upload reply; otherwise the draft is cleared and the screen closes with
			// RESULT_OK.
			try {
				int num = Integer.parseInt(result);
				if (num > 0) {
					performanceSaved = true;
					if (addPhotoList.size() > 0) {
						PostFilesAsyncTask task = new PostFilesAsyncTask(this,
								addPhotoList);
						task.execute(userInfo.getCheckTicket(), performanceGuid);
					} else {
						sharedPreferenceInfo.setPerformanceRecord(
								userInfo.getLoginname(), "");
						showToastMsg("保存成功");
						setResult(Activity.RESULT_OK);
						super.finish();
					}
				} else {
					showToastMsg("保存失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if (PostFilesAsyncTask.ADDRESS.equals(method)) {
			// Upload reply: positive closes as a save does, while -1, -2, -3 and any other value
			// each show their own toast and keep the screen open so the user can save again.
			try {
				int num = Integer.parseInt(result);
				if (num > 0) {
					sharedPreferenceInfo.setPerformanceRecord(
							userInfo.getLoginname(), "");
					showToastMsg("保存成功");
					setResult(Activity.RESULT_OK);
					super.finish();
				} else if (num == -1) {
					showToastMsg("身份验证失败");
				} else if (num == -2) {
					showToastMsg("履职id验证失败");
				} else if (num == -3) {
					showToastMsg("添加失败");
				} else {
					showToastMsg("图片上传失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/LvZhiDel"
				.equals(method)) {
			try {
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("删除成功");
					setResult(Activity.RESULT_OK);
					super.finish();
				} else {
					showToastMsg("删除失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		} else if ("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/LvZhiImgDel"
				.equals(method)) {
			// A server photo leaves photoList only after the server confirms, at the index stored
			// by the long press.
			try {
				int num = Integer.parseInt(result);
				if (num > 0) {
					showToastMsg("删除成功");
					photoList.remove(toDeleteIndex);
					adapter.notifyDataSetChanged();
				} else {
					showToastMsg("删除失败");
				}
			} catch (NumberFormatException e) {
				showToastMsg("接口返回值异常");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Grid cells come in order: server photos, then added photos, then, while the record is
	 * editable, one add-photo cell.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// For example, 2 server photos and 1 added photo give 4 cells when editable, with
			// index 3 as the add cell, and 3 cells when posted.
			return (performanceRecord == null || !performanceRecord.isPost()) ? (photoList
					.size() + addPhotoList.size()) + 1
					: (photoList.size() + addPhotoList.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.performance_detail_photo_item, null);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			img.setTag(position);
			// An uncached server photo shows an empty cell and starts a download into photoDir;
			// onDownloadComplete caches it and refreshes the grid.
			if (position < photoList.size()) {
				String myJpgPath = photoList.get(position);
				if (bitmapCatch.get(myJpgPath) == null) {
					img.setImageDrawable(null);
					DownloadImageAsyncTask task = new DownloadImageAsyncTask(
							PerformanceDetailActivity.this);
					task.executeOnExecutor(
							Executors.newCachedThreadPool(),
							"http://npc-server.example:8099/lvzhiImage/",
							myJpgPath, photoDir);
				} else {
					img.setImageBitmap(bitmapCatch.get(myJpgPath));
				}
			} else if (position < photoList.size() + addPhotoList.size()) {
				String myJpgPath = addPhotoList
						.get(position - photoList.size());
				// A local photo is decoded on the calling thread the first time its cell is shown.
				if (bitmapCatch.get(myJpgPath) == null) {
					bitmapCatch.put(myJpgPath, getBitmap(myJpgPath));
				}
				img.setImageBitmap(bitmapCatch.get(myJpgPath));
			} else {
				img.setImageResource(R.drawable.performance_detail_add_photo);
			}

			return convertView;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK adds a photo; request code 1 is the camera and 2 is the album, as started
		// by onPhotograph and onPhoneAlbum.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// The camera wrote to the path chosen in onPhotograph, so that path is added and
				// data is not read.
				addPhotoList.add(imageFilePath);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// The album returns a content Uri, and the MediaStore DATA column of its first row
				// gives the file path stored in addPhotoList.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				addPhotoList.add(img_path);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPhotograph() {
		// The millisecond timestamp gives each shot its own name in photoDir; the path is kept in
		// imageFilePath until onActivityResult.
		imageFilePath = photoDir + System.currentTimeMillis() + ".jpg";
		Uri imageFileUri = Uri.fromFile(new File(imageFilePath));
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(cameraIntent, 1);
	}

	@Override
	public void onPhoneAlbum() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 2);
	}

	private Bitmap getBitmap(String fileDir) {
		// Read the image bounds first, then decode with a sample size near the thumbnail size
		Options bmpFactoryOptions = new Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fileDir, bmpFactoryOptions);

		// If the thumbnail is 150 pixels, a 3000x2000 photo gives heightRatio round(13.33)=13 and
		// widthRatio 20; the smaller, 13, becomes inSampleSize, and the decoder rounds it down to
		// a power of two. When either ratio is 1 or less, the full size is decoded.
		int heightRatio = Math
				.round((float) bmpFactoryOptions.outHeight / imgWidth);
		int widthRatio = Math
				.round((float) bmpFactoryOptions.outWidth / imgHeight);
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio >= widthRatio) {
				bmpFactoryOptions.inSampleSize = widthRatio;
			} else {
				bmpFactoryOptions.inSampleSize = heightRatio;
			}
		}
		// RGB_565 stores 2 bytes per pixel instead of 4, halving thumbnail memory.
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileDir, bmpFactoryOptions);
		return bitmap;
	}

	@Override
	public void onDownloadComplete(String filename) {
		File myCaptureFile = new File(photoDir + filename);
		// Does nothing for a missing file or one already cached; after caching, it broadcasts the
		// file name.
		if (myCaptureFile.exists() && bitmapCatch.get(filename) == null) {
			bitmapCatch.put(filename, getBitmap(photoDir + filename));
			adapter.notifyDataSetChanged();
			Intent intent = new Intent("com.dravilix.npc.action.download_img");
			intent.putExtra("filename", filename);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the add cell's position equals the photo count, and that cell exists only while
		// editable; any other cell opens ImageViewActivity with both lists and the position.
		if (position == photoList.size() + addPhotoList.size()) {
			hideSoftInput();
			choosePhotoPopwindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else {
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putStringArrayListExtra("param_photo_list", photoList);
			intent.putStringArrayListExtra("param_add_photo_list",
					addPhotoList);
			intent.putExtra("param_position", position);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A handled long press returns true, so the click listener does not open the viewer too.
		if ((performanceRecord == null || !performanceRecord.isPost())
				&& position < photoList.size() + addPhotoList.size()) {
			hideSoftInput();
			// Allowed only while editable and on a photo cell; a press on the add cell, or on any
			// cell of a posted record, returns false.
			toDeleteIndex = position;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要删除该图片？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// A server photo is removed through LvZhiImgDel, whose reply updates
							// the list, while an added photo is only local, so it is removed at
							// once.
							if (toDeleteIndex < photoList.size()) {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("imgid",
										photoList.get(toDeleteIndex)));
								BaseAsyncTask task = new BaseAsyncTask(
										PerformanceDetailActivity.this, params);
								task.execute("http://npc-server.example:8099/appjiekout/jiekou/rendadaibiao.asmx/LvZhiImgDel");
							} else {
								addPhotoList.remove(toDeleteIndex
										- photoList.size());
								adapter.notifyDataSetChanged();
							}
						}
					});
			builder.setNeutralButton("取消", null);
			builder.show();
			return true;
		}
		return false;
	}
}
