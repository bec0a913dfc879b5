/*
 * Resizes each listed photo, saves it as a JPEG and uploads all of them in one POST with a ticket
 * and a record guid. onPreExecute shows the loading dialog. doInBackground builds and starts the
 * asynchronous request. The response callbacks later close the dialog and report back to the
 * activity on the UI thread. onPostExecute only handles a failure to build or start the request.
 */
package com.dravilix.npc.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;
import com.dravilix.npc.activity.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PostFilesAsyncTask extends AsyncTask<String, Boolean, Boolean> {

	/**
	 * Toast text that onPostExecute shows when doInBackground returned false.
	 */
	private final String HTTP_FAIL = "接口调用异常";
	public final static String ADDRESS = "http://upload.example:8099/BatchUploaderImg2.ashx";

	private BaseActivity activity;
	private List<String> addPhotoList;
	private String resultContent;
	private String photoDir;

	public PostFilesAsyncTask(BaseActivity activity, List<String> list) {
		this.activity = activity;
		this.addPhotoList = list;
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rendadaibiao/photo/performance_record/";
	}

	@Override
	protected void onPreExecute() {
		activity.showLoadingDialog();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
			RequestParams mRequestParams = new RequestParams();
			for (int i = 0; i < addPhotoList.size(); i++) {
				String photoPath = addPhotoList.get(i);
				int requestWidth = 1080;
				int requestHeight = 1920;
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				// This first decode reads only the image bounds, so the sample size is chosen
				// before any pixels are allocated.
				bmpFactoryOptions.inJustDecodeBounds = true;
				Bitmap bitmap1 = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);
				int heightRatio = (int) Math.round((float) bmpFactoryOptions.outHeight / (float) requestHeight);
				int widthRatio = (int) Math.round((float) bmpFactoryOptions.outWidth / (float) requestWidth);
				// The smaller rounded ratio wins; e.g. 4000x3000 gives heightRatio round(1.56)=2
				// and widthRatio round(3.70)=4, so the image is decoded at 2000x1500.
				if ((heightRatio > 1) && (widthRatio > 1)) {
					if (heightRatio >= widthRatio) {
						bmpFactoryOptions.inSampleSize = widthRatio;
					} else {
						bmpFactoryOptions.inSampleSize = heightRatio;
					}
				}
				bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				bmpFactoryOptions.inJustDecodeBounds = false;
				bitmap1 = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);
				
				// Copies are named file1, file2 and so on by list position, matching the request
				// keys. A missing directory or a null decode makes this step throw, and the task
				// then returns false.
				String path = photoDir + "file" + (i + 1) + ".jpg";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				if (file.exists()) {
					mRequestParams.put("file" + (i + 1), file);
				}
			}
			mRequestParams.put("lvzhiguid", params[1]);//绩效记录的guid
			mRequestParams.put("CheckTicket", params[0]);
			mAsyncHttpClient.setTimeout(10000);
			// True is returned as soon as the post starts, so success and failure reach the
			// activity only through these callbacks.
			mAsyncHttpClient.post(activity,
					ADDRESS, mRequestParams, new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {
							resultContent = content;
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									activity.dismissLoadingDialog();
									activity.onAsyncTaskResult(ADDRESS,resultContent);
								}
							});
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							resultContent = content;
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									activity.dismissLoadingDialog();
									activity.showToastMsg(resultContent);
								}
							});
							super.onFailure(error, content);
						}
					});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// On true the dialog stays open until a response callback dismisses it.
		if (!result) {
			activity.dismissLoadingDialog();
			activity.showToastMsg(HTTP_FAIL);
		}
		super.onPostExecute(result);
	}
}
