/*
 * Parses one performance record from a server JSON object; the class is Serializable so a record
 * can be handed between components as one value.
 */
package com.dravilix.npc.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String guid;//Guid
	private String title;//标题
	private boolean isPass;//是否通过审核
	private boolean isPost;//是否已上传
	private String date;//日期
	private String type;//类型ID
	private String typeName;//类型名称
	private String person;//参予人
	private String content;//内容
	private String remark;//备注

	/**
	 * Every key is required; one missing key throws and no record is built.
	 */
	public PerformanceRecord(JSONObject jsonObject) throws JSONException {
		guid = jsonObject.getString("lvzhi_guid");
		title = jsonObject.getString("lvzhi_title");
		// Only a status of exactly 1 counts as approved; 0, 2 or any other number gives false.
		// isPost follows the same rule.
		isPass = jsonObject.getInt("lvzhi_zt") == 1 ? true : false;
		isPost = jsonObject.getInt("lvzhi_IsPost") == 1 ? true : false;
		date = jsonObject.getString("lvzhiTime");
		type = jsonObject.getString("lvzhi_type");
		typeName = jsonObject.getString("name");
		person = jsonObject.getString("lvzhicyr");
		content = jsonObject.getString("lvzhi_content");
		remark = jsonObject.getString("lvzhi_remark");
	}
	
	public String getGuid() {
		return guid;
	}
	public String getTitle() {
		return title;
	}
	public boolean isPass() {
		return isPass;
	}
	
	public boolean isPost() {
		return isPost;
	}
	public String getDate() {
		return date;
	}	
	public String getType() {
		return type;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getPerson() {
		return person;
	}
	public String getContent() {
		return content;
	}
	public String getRemark() {
		return remark;
	}
}
