/*
 * Reads one activity type from a JSON object; all four keys are required.
 */
package com.dravilix.npc.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTypeInfo {

	private String GUID;
	private String name;
	private int shuzi;
	private String dmlbID;
	
	/**
	 * getString and getInt throw JSONException on a missing key, so a partial object yields no
	 * instance.
	 */
	public ActivityTypeInfo(JSONObject obj) throws JSONException {
		GUID = obj.getString("GUID");
		name = obj.getString("Name");
		shuzi = obj.getInt("shuzi");
		dmlbID = obj.getString("DmlbID");
	}

	public String getGUID() {
		return GUID;
	}

	public String getName() {
		return name;
	}

	public int getShuzi() {
		return shuzi;
	}

	public String getDmlbID() {
		return dmlbID;
	}
}
