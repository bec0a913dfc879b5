/*
 * Holds the logged-in user's fields, each read from a required key of the login JSON.
 */
package com.dravilix.npc.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private String user_ID;
	private String user_GUID;
	private String User_FirstName;
	private String loginname;
	private String glbm;
	private String CheckTicket;
	private String Member_Type;
	private String STAFF_FieldID;//界别值
	private String user_state;//用户状态
	private String hunxinID;//环信ID
	
	/**
	 * getString throws JSONException if any of the ten keys is missing, so the object is built
	 * only when all are present.
	 */
	public UserInfo(JSONObject obj) throws JSONException {
		user_ID  = obj.getString("user_ID");
		user_GUID  = obj.getString("user_GUID");
		User_FirstName  = obj.getString("User_FirstName");
		
		loginname  = obj.getString("loginname");
		glbm  = obj.getString("glbm");
		CheckTicket  = obj.getString("CheckTicket");
		
		// The JSON key is MemberType, without the underscore used in the field name.
		Member_Type  = obj.getString("MemberType");
		STAFF_FieldID  = obj.getString("STAFF_FieldID");
		user_state  = obj.getString("user_state");
		hunxinID  = obj.getString("hunxinID");				
	}

	public String getUser_ID() {
		return user_ID;
	}

	public String getUser_GUID() {
		return user_GUID;
	}

	public String getUser_FirstName() {
		return User_FirstName;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getGlbm() {
		return glbm;
	}

	/**
	 * The upload task sends a request parameter with the same name, CheckTicket.
	 */
	public String getCheckTicket() {
		return CheckTicket;
	}

	public String getMember_Type() {
		return Member_Type;
	}

	public String getSTAFF_FieldID() {
		return STAFF_FieldID;
	}

	public String getUser_state() {
		return user_state;
	}

	public String getHunxinID() {
		return hunxinID;
	}
	
}
