/*
 * Process-wide holder for the logged-in user and the delegation list. It is created on the first
 * getInstance call, and every caller reads and changes that same instance.
 */
package com.dravilix.npc.commen;

import com.dravilix.npc.data.DelegationDetailInfo;
import com.dravilix.npc.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CommenInfo {
	
	private static CommenInfo instance;
	
	private UserInfo userInfo;
	
	private List<DelegationDetailInfo> delegationDetailList;
	
	private CommenInfo() {
		
	}
	
	public static CommenInfo getInstance() {
		if (instance == null) {
			instance = new CommenInfo();
		}
		return instance;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The list is created empty on first access and never returned as null, so callers fill and
	 * clear this shared list directly.
	 */
	public List<DelegationDetailInfo> getDelegationDetailList() {
		if (delegationDetailList == null) {
			delegationDetailList = new ArrayList<DelegationDetailInfo>();
		}
		return delegationDetailList;
	}
}
