package com.zalvitec.mobile.bizbean.addressbook;

/**
 * One row of the address book tree: a group, a contact, or (as a plain BaseInfo) the "show more"
 * row of a group. Rows start visible.
 */
public class BaseInfo {
	private Long localId;
	private Long local_parent_id;
	private GroupInfo parentInfo;
	private int deep;
	private boolean show = true;
	private boolean selected;
	private boolean buttonMore;
	private boolean loading;

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public Long getLocal_parent_id() {
		return local_parent_id;
	}

	public void setLocal_parent_id(Long local_parent_id) {
		this.local_parent_id = local_parent_id;
	}

	public GroupInfo getParentInfo() {
		return parentInfo;
	}

	public void setParentInfo(GroupInfo parentInfo) {
		this.parentInfo = parentInfo;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isButtonMore() {
		return buttonMore;
	}

	public void setButtonMore(boolean buttonMore) {
		this.buttonMore = buttonMore;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Rows of the same class are equal when their local id and parent id match (a "show more" row
	 * is identified by its group).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		BaseInfo other = (BaseInfo) o;
		return same(localId, other.localId) && same(local_parent_id, other.local_parent_id)
				&& buttonMore == other.buttonMore;
	}

	@Override
	public int hashCode() {
		return localId == null ? 0 : localId.hashCode();
	}

	static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
