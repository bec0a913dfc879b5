/*
 * Runs the login request on top of BaseAsyncTask, adding a remote switch check before the parent's
 * request and a chat-server sign-in after it. doInBackground first fetches a small XML file. A
 * crosscanel value of "0" goes straight to the parent request, and a canelstring element supplies
 * text that replaces the login. Any other content, or any error, also falls through to the parent
 * request. onPostExecute parses a successful reply as UserInfo, stores it and signs in to the chat
 * client with its chat id. It reports success to the activity only from that client's success
 * callback.
 */
package com.dravilix.npc.asynctask;

import android.util.Xml;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.dravilix.npc.DBApplication;
import com.dravilix.npc.activity.BaseActivity;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;
import com.dravilix.npc.tools.CommenTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class LoginAsyncTask extends BaseAsyncTask{
	private String result;
	/**
	 * Set only when the XML supplies canelstring, so onPostExecute shows the returned text as a
	 * failure instead of parsing it.
	 */
	private boolean isShowMsg;

	public LoginAsyncTask(BaseActivity activity, List<NameValuePair> params,
			boolean isShowLoading) {
		super(activity, params, isShowLoading);
	}

	@Override
	protected String doInBackground(String... params) {
		// Assigned before the switch check so that onPostExecute can report the method even when
		// the parent request never runs.
		method = params[0];
		String errorMes = HTTP_FAIL;
		if(!isNetworkConnected())
			errorMes = HTTP_NOT_CONNECT;
		else {
			// a remote switch may block login and supply a message to show instead
			try {
				URL url = new URL("https://appfiles.example/cross.xml");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					InputStream inStream = conn.getInputStream();
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(inStream, "UTF-8");
					int eventType = parser.getEventType();

					// Walks the tags in document order and returns at the first deciding element.
					// A crosscanel value other than "0" keeps the scan going, so a later
					// canelstring can still block login.
					while (eventType != XmlPullParser.END_DOCUMENT){
						switch (eventType) {
							case XmlPullParser.START_TAG:
								String name = parser.getName();
								if ("crosscanel".equals(name)) {
									String crossParam = parser.nextText();
									if ("0".equals(crossParam))
										return super.doInBackground(params);
								}else if ("canelstring".equals(name)) {
									isShowMsg = true;
									return parser.nextText();
								}
						}
						eventType = parser.next();
					}
				}
			} catch (ConnectTimeoutException e) {
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
			}
			// Reached when the switch file is unreachable, does not return 200, or has no deciding
			// element.
			errorMes = super.doInBackground(params);
		}
		return errorMes;
	}

	@Override
	protected void onPostExecute(String result) {
		if (isShowMsg) {
			activity.dismissLoadingDialog();
			activity.onAsyncTaskFail(method);
			activity.showToastMsg(result);
		}else if (HTTP_FAIL.equals(result)|| HTTP_TIMEOUT.equals(result) || HTTP_NOT_CONNECT.equals(result)){
			activity.dismissLoadingDialog();
			activity.onAsyncTaskFail(method);
			activity.showToastMsg(result);
		} else if ("-1".equals(result)){
			activity.dismissLoadingDialog();
			activity.showLogout();
		} else {
			try {
				JSONObject json = new JSONObject(result);
				UserInfo userInfo = new UserInfo(json);
				// An empty user id is handed to the activity as an ordinary result without a chat
				// login, leaving the activity to interpret the reply.
				if (CommenTool.isEmptyorNull(userInfo.getUser_ID())){
					activity.dismissLoadingDialog();
					activity.onAsyncTaskResult(method, result);
				}else if (CommenTool.isEmptyorNull(userInfo.getHunxinID())){
					activity.dismissLoadingDialog();
					activity.onAsyncTaskFail(method);
					activity.showToastMsg("登陆聊天服务器失败！");
				}else {
					// Kept in a field because the success callback runs later and parses it again
					// to set the nickname.
					this.result = result;
					CommenInfo.getInstance().setUserInfo(userInfo);
					DemoHelper.getInstance().init(DBApplication.getInstance());
					DemoDBManager.getInstance().closeDB();
					DemoHelper.getInstance().setCurrentUserName(userInfo.getHunxinID());
					// Both callbacks post to the UI thread before touching the activity, and the
					// loading dialog stays up until one of them runs.
					EMClient.getInstance().login(userInfo.getHunxinID(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
						@Override
						public void onSuccess() {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									activity.dismissLoadingDialog();
									EMClient.getInstance().groupManager().loadAllGroups();
									EMClient.getInstance().chatManager().loadAllConversations();
									try {
										JSONObject json = new JSONObject(LoginAsyncTask.this.result);
										UserInfo userInfo = new UserInfo(json);
										EMClient.getInstance().updateCurrentUserNick(userInfo.getLoginname());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
									activity.onAsyncTaskResult(method, LoginAsyncTask.this.result);
								}
							});
						}
						public void onProgress(int progress, String status) {}
						public void onError(final int code, final String message) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									activity.dismissLoadingDialog();
									activity.onAsyncTaskFail(method);
									activity.showToastMsg("登陆聊天服务器失败！");
								}
							});
						}
					});
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is still passed on as a result rather than as a
				// failure.
				activity.dismissLoadingDialog();
				activity.onAsyncTaskResult(method, result);
				e.printStackTrace();
			}
		}
	}
}
