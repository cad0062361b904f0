package com.zalvitec.mobile.bizbean.messenger;

/**
 * A chat contact as shown in message lists and the contact menu. email holds the jid; status is
 * the presence text.
 */
public class ContactInfo {
	private long contactId;
	private String name;
	private String email;
	private String avatar;
	private String status;
	private boolean online;

	public long getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public boolean isOnline() {
		return online;
	}
}
