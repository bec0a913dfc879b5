/*
 * Holds a delegation name and a count, both fixed in the constructor, with no setters.
 */
package com.dravilix.npc.data;

/**
 * 代表团名称及其已选人数
 */
public class DelegationInfo {

	private String name;
	private int num;

	public DelegationInfo(String name, int num) {
		this.name = name;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}
}
