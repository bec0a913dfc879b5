// Stand-in for the chat UI's user profile manager: reads the signed-in user's profile (name and
// avatar file name) from the app's web service through GetUserProfileAsyncTask and keeps it.
package com.hyphenate.chatuidemo;

import android.util.Log;

import com.dravilix.npc.asynctask.GetUserProfileAsyncTask;
import com.dravilix.npc.commen.CommenInfo;
import com.dravilix.npc.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileManager implements GetUserProfileAsyncTask.ResultListener {

	public static final String URL = "http://npc-api.example:8099/appjiekout/jiekou/gongzuorenyuan.asmx/GetRDDBinfoByUserGuid";

	private String currentUserNick;
	private String currentUserAvatar;

	UserProfileManager() {
	}

	/**
	 * 异步获取当前用户的昵称和头像（须在UI线程调用）
	 */
	public void asyncGetCurrentUserInfo() {
		UserInfo userInfo = CommenInfo.getInstance().getUserInfo();
		if (userInfo == null) {
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserGuid", userInfo.getUser_GUID()));
		new GetUserProfileAsyncTask(this, params).execute(URL);
	}

	@Override
	public void onResultSuccess(String result) {
		try {
			JSONArray array = new JSONArray(result);
			if (array.length() == 0) {
				return;
			}
			JSONObject obj = array.getJSONObject(0);
			currentUserNick = obj.optString("RDDB_Name");
			currentUserAvatar = obj.optString("RDDB_HeadPic");
		} catch (JSONException e) {
			Log.w("UserProfileManager", "profile is not a JSON array", e);
		}
	}

	@Override
	public void onResultFail() {
		Log.w("UserProfileManager", "profile request failed");
	}

	public String getCurrentUserNick() {
		return currentUserNick;
	}

	public String getCurrentUserAvatar() {
		return currentUserAvatar;
	}

	void reset() {
		currentUserNick = null;
		currentUserAvatar = null;
	}
}
