/*
 * Posts form parameters to the URL given as the first execute argument and hands the reply back to
 * a MyBaseActivity. The constructor appends the session ticket and field id, when a user is
 * stored, plus a charset marker to the caller's list. doInBackground returns either the response
 * body or one of three fixed error strings. onPostExecute tells these apart by string equality, so
 * a body equal to an error string or to "-1" is reported as a failure. The loading dialog opened
 * in onPreExecute is dismissed in onPostExecute on every path.
 */
package com.dravilix.npc.asynctask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.hyphenate.chatuidemo.ui.MyBaseActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class EaseBaseAsyncTask extends AsyncTask<String, Boolean , String>{
	public static final String HTTP_FAIL = "接口调用异常，请检查您的网络状况";
	public static final String HTTP_NOT_CONNECT = "没有网络连接，请检查您的网络";
	public static final String HTTP_TIMEOUT = "连接超时";
	/**
	 * Sent to the server as "thecharset" and used to decode the response body, while the request
	 * form itself is encoded as UTF-8.
	 */
	private final String CHARSET = "gb2312";
	protected String method;
	private List<NameValuePair> params;
	protected MyBaseActivity activity;
	private boolean isShowLoading = true;

	public EaseBaseAsyncTask(MyBaseActivity activity, List<NameValuePair> params) {
		this.activity = activity;
		this.params = params;
		UserInfo userInfo = CommenInfo.getInstance().getUserInfo();
		if (userInfo != null) {
			// Appends to the caller's own list, so reusing one list for two tasks sends these
			// pairs twice.
			this.params.add(new BasicNameValuePair("CheckTicket",userInfo.getCheckTicket()));
			this.params.add(new BasicNameValuePair("FieldID",userInfo.getSTAFF_FieldID()));
		}
		this.params.add(new BasicNameValuePair("thecharset",CHARSET));
	}

	public EaseBaseAsyncTask(MyBaseActivity activity, List<NameValuePair> params, boolean isShowLoading) {
		this(activity, params);
		this.isShowLoading = isShowLoading;
	}

	@Override
	protected void onPreExecute() {
		if (isShowLoading)
			activity.showLoadingDialog();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays as the generic failure text when the status is not 200 or an unexpected exception
		// is caught.
		String errorMes = HTTP_FAIL;
		if(!isNetworkConnected())
			errorMes = HTTP_NOT_CONNECT;
		else {
			try {
				method = params[0];
				HttpPost httpRequest = new HttpPost(method);
				httpRequest.addHeader("Content-Type","application/x-www-form-urlencoded");
				httpRequest.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// Sets a 5 second connect timeout; a connect or socket timeout is reported as
				// HTTP_TIMEOUT instead of the generic text.
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,5000);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					return EntityUtils.toString(httpResponse.getEntity(), CHARSET);
			} catch (ConnectTimeoutException e) {
				errorMes = HTTP_TIMEOUT;
			} catch (SocketTimeoutException e) {
				errorMes = HTTP_TIMEOUT;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return errorMes;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Having no active network gives null, which is treated as not connected.
		return mNetworkInfo != null && mNetworkInfo.isConnected();
	}

	@Override
	protected void onPostExecute(String result) {
		activity.dismissLoadingDialog();
		if (HTTP_FAIL.equals(result)|| HTTP_TIMEOUT.equals(result) || HTTP_NOT_CONNECT.equals(result)){
			activity.onAsyncTaskFail(method);
			activity.showToastMsg(result);
		} else if ("-1".equals(result)){
			activity.onAsyncTaskFail(method);
			activity.showToastMsg(HTTP_FAIL);
		} else activity.onAsyncTaskResult(method,result);
		super.onPostExecute(result);
	}
}
