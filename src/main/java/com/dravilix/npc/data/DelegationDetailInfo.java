/*
 * Parses one delegation entry from JSON. Its MemberInfo entries are parsed separately and added
 * through getMemberList, because the constructor never fills that list.
 */
package com.dravilix.npc.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegationDetailInfo {
	
	private String GUID;
	private String DisBH;
	private String DisName;
	private String ParentID;
	private int Orderid;
	private int Dbsl;
	
	private List<MemberInfo> memberList;
	
	public static class MemberInfo{
		private String RDDB_Guid;
		private String RDDB_Name;
		private String RDDB_Org;
		
		/**
		 * This is not read from JSON; it starts false and only holds the selection state set
		 * through setSelected.
		 */
		private boolean isSelected;		
		
		/**
		 * The first attempt reads upper-case keys; if any is missing, every field is read again
		 * with mixed-case keys. If that also fails, the second JSONException reaches the caller.
		 */
		public MemberInfo(JSONObject obj) throws JSONException {
			try {
				RDDB_Guid = obj.getString("RDDB_GUID");
				RDDB_Name = obj.getString("RDDB_NAME");
				RDDB_Org = obj.getString("RDDB_Org");
			} catch (JSONException e) {
				RDDB_Guid = obj.getString("RDDB_Guid");
				RDDB_Name = obj.getString("RDDB_Name");
				RDDB_Org = obj.getString("RDDB_Org");
			}
		}

		public String getRDDB_Guid() {
			return RDDB_Guid;
		}

		public String getRDDB_Name() {
			return RDDB_Name;
		}

		public String getRDDB_Org() {
			return RDDB_Org;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
	}
	
	public DelegationDetailInfo(JSONObject obj) throws JSONException {
		GUID = obj.getString("GUID");
		DisBH = obj.getString("disBH");
		DisName = obj.getString("disName");
		ParentID = obj.getString("ParentID");
		Orderid = obj.getInt("orderid");
		Dbsl = obj.getInt("dbsl");
	}

	public String getGUID() {
		return GUID;
	}

	public String getDisBH() {
		return DisBH;
	}

	public String getDisName() {
		return DisName;
	}

	public String getParentID() {
		return ParentID;
	}

	public int getOrderid() {
		return Orderid;
	}

	public int getDbsl() {
		return Dbsl;
	}

	/**
	 * The list is created empty on first access, so it is never null.
	 */
	public List<MemberInfo> getMemberList() {
		if (memberList == null) {
			memberList = new ArrayList<MemberInfo>();
		}
		return memberList;
	}

	
}
