/*
 * Posts form parameters to the full URL given as the first execute argument and hands the outcome
 * to the owning BaseActivity. The constructor appends the session ticket, field ID and charset to
 * the caller's list. onPreExecute may show a loading dialog. doInBackground returns either the
 * response body or one of three fixed message strings. onPostExecute sorts the result by comparing
 * it with those strings. A failure goes to onAsyncTaskFail plus a toast, a body of exactly "-1"
 * goes to showLogout, and anything else goes to onAsyncTaskResult with the same URL as its key.
 */
package com.dravilix.npc.asynctask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BaseAsyncTask extends AsyncTask<String, Boolean, String> {
	
	public static final String ADDRESS = "http://npc-api.example:8099/";
	public static final String RENDADAIBIAO_ADDRESS = ADDRESS + "appjiekout/jiekou/rendadaibiao.asmx/";
	public static final String GONGZUORENYUAN_ADDRESS = ADDRESS + "appjiekout/jiekou/gongzuorenyuan.asmx/";
	public static final String COMMEN_ADDRESS = ADDRESS + "appjiekout/jiekou/gonggong.asmx/";

	/**
	 * Sent to the server as the thecharset parameter and used to decode the response body, while
	 * the form itself is encoded as UTF-8.
	 */
	private final String CHARSET = "gb2312";

	/**
	 * The caller's list itself, not a copy; it must be modifiable.
	 */
	private List<NameValuePair> params;

	protected BaseActivity activity;

	private boolean isShowLoading = true;
	
	protected String method;
	
	public static final String HTTP_TIMEOUT = "连接超时";
	public static final String HTTP_FAIL = "接口调用异常，请检查您的网络状况";
	public static final String HTTP_NOT_CONNECT = "没有网络连接，请检查您的网络";

	/**
	 * Each construction appends the fields again, so reusing one list for two tasks sends
	 * CheckTicket, FieldID and thecharset twice.
	 */
	public BaseAsyncTask(BaseActivity activity, List<NameValuePair> params) {
		this.activity = activity;
		this.params = params;
		UserInfo info = CommenInfo.getInstance().getUserInfo();
		if (info != null) {
			this.params.add(new BasicNameValuePair("CheckTicket", info.getCheckTicket()));
			this.params.add(new BasicNameValuePair("FieldID", info.getSTAFF_FieldID()));
		}
		this.params.add(new BasicNameValuePair("thecharset", CHARSET));
	}

	public BaseAsyncTask(BaseActivity activity, List<NameValuePair> params, boolean isShowLoading) {
		this(activity, params);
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
	protected String doInBackground(String... param) {
		// Kept in a field because onPostExecute passes this URL back to the activity as the
		// request's key.
		method = param[0];
		String httpTimeout = HTTP_TIMEOUT;
		// Starts as HTTP_FAIL, so a non-200 status or an unexpected exception falls through to
		// that message.
		String result = HTTP_FAIL;

		if (!isNetworkConnected()) {
			result = HTTP_NOT_CONNECT;
		} else {
			try {
				// httpPost方式提交数据。该post与普通的通知形式不一样，类似于form表单的提交形式
				HttpPost httpPost = new HttpPost(method);

				// 设置HTTP POST请求参数必须用NameValuePair对象
				httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				// 设置连接超时时间
				HttpClient httpClient = new DefaultHttpClient();
				// Limits only connection setup, to 5000 ms; exceeding it raises
				// ConnectTimeoutException, which is turned into HTTP_TIMEOUT.
				httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity(), CHARSET);
				}
			} catch (ConnectTimeoutException e) {
				return httpTimeout;
			} catch (SocketTimeoutException e1) {
				return httpTimeout;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	// 监测网络是否连接，true为通，false为不通
	public boolean isNetworkConnected() {
		// With no active network, e.g. airplane mode, getActiveNetworkInfo gives null and the
		// check reports false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.dismissLoadingDialog();
		
		// Failures travel as ordinary strings, so a server body equal to one of these messages is
		// also treated as a failure.
		if (HTTP_FAIL.equals(result) || HTTP_TIMEOUT.equals(result) || HTTP_NOT_CONNECT.equals(result)) {
			activity.onAsyncTaskFail(method);
			activity.showToastMsg(result);
		} else if ("-1".equals(result)) { //token失效
			activity.showLogout();
		} else {
			activity.onAsyncTaskResult(method,	result);
		}

		super.onPostExecute(result);
	}

}
