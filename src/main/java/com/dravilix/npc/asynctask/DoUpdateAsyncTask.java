/*
 * Downloads a file to a fixed folder on external storage while a horizontal progress dialog shows
 * the percent done, then opens the system package installer on it or shows a failure toast.
 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread around doInBackground,
 * which runs on a worker thread.
 */
package com.dravilix.npc.asynctask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.dravilix.npc.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并打开安装界面
 * 参数：params[0]为下载地址，params[1]为保存的文件名
 */
public class DoUpdateAsyncTask extends AsyncTask<String, Integer, File> {

	private BaseActivity activity;

	private ProgressDialog progressDialog;

	public DoUpdateAsyncTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Any status other than 200 returns null, which onPostExecute reports as a failed
			// download.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			// getContentLength is -1 when the server sends no length.
			int total = conn.getContentLength();

			File dir = new File(Environment.getExternalStorageDirectory() + "/rendadaibiao/update/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// An existing file with this name is overwritten.
			File file = new File(dir, params[1]);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			long count = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				count += len;
				// 长度未知时不显示进度
				if (total > 0) {
					// count is a long, so count*100 cannot overflow; for example, 500000 of
					// 2000000 bytes gives 25.
					publishProgress((int) (count * 100 / total));
				}
			}
			fos.close();
			is.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		// 启动页下载开始后即跳转，页面已关闭时对话框随页面一起销毁
		if (!activity.isFinishing()) {
			progressDialog.dismiss();
		}

		if (file == null) {
			activity.showToastMsg("下载失败");
		} else {
			// 打开安装界面
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// The intent is started from the application context, not from an activity, which
			// needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(intent);
		}
		super.onPostExecute(file);
	}
}
