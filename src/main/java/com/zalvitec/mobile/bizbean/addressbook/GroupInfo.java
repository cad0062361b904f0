package com.zalvitec.mobile.bizbean.addressbook;

import java.util.ArrayList;
import java.util.List;

/**
 * An address book group (roster group). path is the full backslash path, name its last part.
 * numberChildren/numberChildrenAvailable count the contacts under the path; numberChildrenDirective
 * counts the group's own members.
 */
public class GroupInfo extends BaseInfo {
	private String name;
	private String path;
	private int abType;
	private int groupType;
	private int position;
	private long serverId;
	private long parentId;
	private int aff_prov_id;
	private int numberChildren;
	private int numberChildrenAvailable;
	private int numberChildrenDirective;
	private boolean expand;
	private final List contactList = new ArrayList();
	private final List groupList = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getAbType() {
		return abType;
	}

	public void setAbType(int abType) {
		this.abType = abType;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getPosition() {
		return position;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setAff_prov_id(int aff_prov_id) {
		this.aff_prov_id = aff_prov_id;
	}

	public int getNumberChildren() {
		return numberChildren;
	}

	public void setNumberChildren(int numberChildren) {
		this.numberChildren = numberChildren;
	}

	public int getNumberChildrenAvailable() {
		return numberChildrenAvailable;
	}

	public void setNumberChildrenAvailable(int numberChildrenAvailable) {
		this.numberChildrenAvailable = numberChildrenAvailable;
	}

	public int getNumberChildrenDirective() {
		return numberChildrenDirective;
	}

	public void setNumberChildrenDirective(int numberChildrenDirective) {
		this.numberChildrenDirective = numberChildrenDirective;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public List getContactList() {
		return contactList;
	}

	public void addContact(ContactInfo contact) {
		contactList.add(contact);
	}

	public List getGroupList() {
		return groupList;
	}

	public boolean equalLocalId(GroupInfo other) {
		return other != null && same(getLocalId(), other.getLocalId());
	}

	/** Groups are equal when local id and group type match (as indexOfGroup matches them). */
	@Override
	public boolean equals(Object o) {
		return o instanceof GroupInfo && equalLocalId((GroupInfo) o)
				&& groupType == ((GroupInfo) o).groupType;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
