/*
 * Reads one activity from a JSON object; getString throws JSONException if any of the three keys
 * is missing, so a half-filled object is never built.
 */
package com.dravilix.npc.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表(Gethuodonglist)中的一条活动
 */
public class ActivityInfo {

	private String id;
	private String name;
	private String startTime;

	public ActivityInfo(JSONObject obj) throws JSONException {
		id = obj.getString("huodong_id");
		name = obj.getString("huodong_name");
		startTime = obj.getString("huodong_shijian_ks");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}
}
