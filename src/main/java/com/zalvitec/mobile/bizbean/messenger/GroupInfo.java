/*
 * Mutable group record holding an id, name, member total, online count, a type code, a path and an
 * expanded flag. Each is reached through a plain getter and setter with no checks.
 */
package com.zalvitec.mobile.bizbean.messenger;

public class GroupInfo {
	private long groupId;
	private String name;
	private int total;
	/**
	 * numOnline and total are set independently, and nothing keeps numOnline at or below total.
	 */
	private int numOnline;
	private int type; //type: 0 => this group is manual, type: 1 => this group is automate
	private String path;
	/**
	 * Starts false, so a new group reads as not expanded until setExpand(true) is called.
	 */
	private boolean expand = false;

	public long getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public int getNumOnline() {
		return numOnline;
	}

	public String getPath() {
		return path;
	}

	public int getTotal() {
		return total;
	}

	public int getType() {
		return type;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumOnline(int numOnline) {
		this.numOnline = numOnline;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setType(int type) {
		this.type = type;
	}
}
