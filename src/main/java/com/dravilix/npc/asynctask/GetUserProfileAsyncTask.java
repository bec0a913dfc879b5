/*
 * Sends the same form POST as EaseBaseAsyncTask but without a network check or loading dialog, and
 * reports through a ResultListener instead of an activity. The constructor appends the ticket, the
 * field id when a user is stored, and the charset marker to the caller's list. doInBackground
 * returns either the body or a fixed error string. onPostExecute maps the three error strings and
 * "-1" to onResultFail and anything else to onResultSuccess.
 */
package com.dravilix.npc.asynctask;

import android.os.AsyncTask;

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

public class GetUserProfileAsyncTask extends AsyncTask<String, Boolean , String>{
	public static final String HTTP_FAIL = "接口调用异常，请检查您的网络状况";
	public static final String HTTP_NOT_CONNECT = "没有网络连接，请检查您的网络";
	public static final String HTTP_TIMEOUT = "连接超时";
	protected String method;
	private final String CHARSET = "gb2312";
	private List<NameValuePair> params;
	protected ResultListener listener;

	public GetUserProfileAsyncTask(ResultListener listener, List<NameValuePair> params) {
		this.listener = listener;
		this.params = params;
		UserInfo userInfo = CommenInfo.getInstance().getUserInfo();
		if (userInfo != null) {
			this.params.add(new BasicNameValuePair("CheckTicket",userInfo.getCheckTicket()));
			this.params.add(new BasicNameValuePair("FieldID",userInfo.getSTAFF_FieldID()));
		}
		this.params.add(new BasicNameValuePair("thecharset",CHARSET));
	}

	@Override
	protected String doInBackground(String... params) {
		// With no connectivity check, a missing connection surfaces as an exception and therefore
		// as HTTP_FAIL; errorMes only ever holds HTTP_FAIL or HTTP_TIMEOUT.
		String errorMes = HTTP_FAIL;
		try {
			method = params[0];
			HttpPost httpRequest = new HttpPost(method);
			httpRequest.addHeader("Content-Type","application/x-www-form-urlencoded");
			httpRequest.setEntity(new UrlEncodedFormEntity(this.params,HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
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
		return errorMes;
	}

	@Override
	protected void onPostExecute(String result) {
		// onResultFail carries no reason, so the listener cannot tell a timeout, a transport error
		// or a "-1" reply apart.
		if (HTTP_FAIL.equals(result)|| HTTP_TIMEOUT.equals(result) || HTTP_NOT_CONNECT.equals(result))
			listener.onResultFail();
		else if ("-1".equals(result))
			listener.onResultFail();
		else
			listener.onResultSuccess(result);
		super.onPostExecute(result);
	}

	/**
	 * Implemented by the caller, and invoked exactly once per task from onPostExecute.
	 */
	public static interface ResultListener{
		void onResultSuccess(String result);
		void onResultFail();
	}
}
