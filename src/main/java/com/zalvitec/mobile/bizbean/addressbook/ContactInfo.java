package com.zalvitec.mobile.bizbean.addressbook;

/**
 * A roster contact as an address book row. email holds the jid; status, statusMobile and statusWeb
 * hold presence mode ordinals.
 */
public class ContactInfo extends BaseInfo {
	private String email;
	private String name;
	private int status;
	private int statusMobile;
	private int statusWeb;
	private String statusMsg;
	private String avatar;
	private int abType;
	private int star;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusMobile() {
		return statusMobile;
	}

	public void setStatusMobile(int statusMobile) {
		this.statusMobile = statusMobile;
	}

	public int getStatusWeb() {
		return statusWeb;
	}

	public void setStatusWeb(int statusWeb) {
		this.statusWeb = statusWeb;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAbType(int abType) {
		this.abType = abType;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/** A contact appears once per group: equal when jid and parent group match. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ContactInfo && same(email, ((ContactInfo) o).email)
				&& same(getLocal_parent_id(), ((ContactInfo) o).getLocal_parent_id());
	}

	@Override
	public int hashCode() {
		return email == null ? 0 : email.hashCode();
	}
}
