/*
 * Fetches a version XML file and copies its version, name, url and needca values into fields on
 * the background thread. onPostExecute then passes these values to onVersionInfoReceived, or shows
 * failTip and calls onAsyncTaskFail with ADDRESS as the key.
 */
package com.dravilix.npc.asynctask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Xml;

import com.dravilix.npc.activity.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;

public class CheckUpdateAsyncTask extends AsyncTask<String, Boolean, Boolean> {

	private BaseActivity activity;

	private boolean isShowLoading;

	/**
	 * Replaced only for no network or a timeout; other failures show this default.
	 */
	private String failTip = "获取版本信息失败";

	/**
	 * Stays 0 if the XML lacks the tag; needca behaves the same way.
	 */
	private int version;

	private String fileName;
	
	private String fileUrl;
	
	private int needca;

	/**
	 * Also passed to onAsyncTaskFail as the identifier of this request.
	 */
	public static final String ADDRESS = BaseAsyncTask.ADDRESS + "appjiekout/jiekou/npc-android-version.xml";

	public CheckUpdateAsyncTask(BaseActivity activity, boolean isShowLoading) {
		this.activity = activity;
		this.isShowLoading = isShowLoading;
	}

	@Override
	protected void onPreExecute() {
		if (isShowLoading) {
			activity.showLoadingDialog();
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		if (!isNetworkConnected()) {// 检测网络是否通
			failTip = "没有网络连接，请检查您的网络";
		} else {
			try {
				// 版本信息地址
				URL url = new URL(ADDRESS);
				// 创建连接对象
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置连接超时时间
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				// 设置请求方式
				conn.setRequestMethod("GET");
				// 获取请求响应码
				int code = conn.getResponseCode();
				// 判断是否请求成功
				if (code == 200) {
					InputStream inStream = conn.getInputStream();
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(inStream, "UTF-8");
					int eventType = parser.getEventType();
					// Only START_TAG events are handled, and tags match by name anywhere in the
					// document. With repeats the last one wins, e.g. <version>12</version> sets
					// version to 12. Non-numeric text throws NumberFormatException, which the
					// general catch turns into a false result.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if ("version".equals(tag)) {
								this.version = new Integer(parser.nextText());
							} else if ("name".equals(tag)) {
								this.fileName = parser.nextText();
							} else if ("url".equals(tag)) {
								this.fileUrl = parser.nextText();
							} else if ("needca".equals(tag)) {
								this.needca = new Integer(parser.nextText());
							}
							break;
						}
						eventType = parser.next();
					}
					// Returns true after a full parse even if none of the expected tags were
					// present.
					return true;
				}
			} catch (ConnectTimeoutException e) {
				failTip = "连接超时";
			} catch (SocketTimeoutException e1) {
				failTip = "连接超时";
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// A non-200 status also reaches here without changing failTip.
		return false;
	}

	// 监测网络是否连接，true为通，false为不通
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.dismissLoadingDialog();

		// doInBackground only ever returns true or false, so unboxing here never meets null.
		if (result) {
			activity.onVersionInfoReceived(version, fileName, fileUrl, needca);
		} else {
			activity.showToastMsg(failTip);
			activity.onAsyncTaskFail(ADDRESS);
		}

		super.onPostExecute(result);
	}
}
