/*
 * Downloads an image from a base URL plus a file name, saves it as a JPEG in a local directory,
 * and then either shows it scaled in an ImageView or tells the activity that the file name is
 * ready. doInBackground takes three strings in order: base URL, file name and target directory. It
 * skips the fetch when the file already exists or when another task holds the same name in the
 * shared in-progress map, and it keeps the name there until it finishes. onPostExecute reads
 * photoPath and mFileName, which only doInBackground sets.
 */
package com.dravilix.npc.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dravilix.npc.activity.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadImageAsyncTask extends AsyncTask<String, Boolean, Boolean>{
	public static final String HEAD_ADDRESS = "http://server.example:8099/File/headimage/";
	public static final String QRCODE_ADDRESS = "http://server.example:8099/File/QRCode/";
	public static final String PERFORMANCE_ADDRESS = "http://server.example:8099/lvzhiImage/";

	private BaseActivity activity;
	private String mFileName;
	/**
	 * Shared by every instance and keyed by file name. The entry is added before the network fetch
	 * and removed on each exit path after it, so a second task for the same name returns true at
	 * once without downloading.
	 */
	private static HashMap<String, String> downloadingList = new HashMap<String, String>();
	private ImageView imageView;
	private String photoPath;

	public DownloadImageAsyncTask(BaseActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
	public DownloadImageAsyncTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			String urlPath = params[0];
			mFileName = params[1];
			String photoDir = params[2];
			photoPath = photoDir + mFileName;
			File myCaptureFile = new File(photoPath);
			// An existing file counts as success, so onPostExecute still displays it or notifies
			// the activity.
			if (myCaptureFile.exists())
				return true;

			// skip files another task is already downloading
			synchronized (mFileName){
				if (downloadingList.get(mFileName) != null)
					return true;
				downloadingList.put(mFileName,mFileName);
			}

			URL url = new URL(urlPath + mFileName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel instead of four, which halves the memory of the
				// decoded bitmap; the alpha it drops would be lost anyway in the JPEG written
				// below.
				bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap mBitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, bmpFactoryOptions);
				// not an image: no file is written, so a later task fetches it again
				if (mBitmap == null)
					throw new IOException("cannot decode " + mFileName);
				File dirFile = new File(photoDir);
				if (!dirFile.exists())
					dirFile.mkdirs();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// Re-encodes at quality 90, so the stored file is JPEG whatever format the server
				// sent.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
				bos.close();
				downloadingList.remove(mFileName);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloadingList.remove(mFileName);
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			if(imageView!=null){
				int dw=imageView.getWidth();
				int dh=imageView.getHeight();
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);
				// Each ratio is image size over view size. For example, a 2000x1500 image in a
				// 500x500 view gives heightRatio 3 and widthRatio 4, and the smaller value, 3,
				// becomes inSampleSize so that neither side shrinks below the view. Sampling
				// applies only when both ratios exceed 1.
				int heightRatio = Math.round((float) bmpFactoryOptions.outHeight / (float) dh);
				int widthRatio = Math.round((float) bmpFactoryOptions.outWidth / (float) dw);
				if (heightRatio > 1 && widthRatio > 1) {
					if (heightRatio >= widthRatio) {
						bmpFactoryOptions.inSampleSize = widthRatio;
					} else {
						bmpFactoryOptions.inSampleSize = heightRatio;
					}
				}
				bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				bmpFactoryOptions.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);
				imageView.setImageBitmap(bmp);
			}else{
				// Without an ImageView the activity gets the file name so it can load the saved
				// file itself.
				activity.onDownloadComplete(mFileName);
			}
		}
		super.onPostExecute(result);
	}
}
