/*
 * Describes one mail signature by id, title and content, with equality and hashing based on the id
 * alone.
 */
package com.zalvitec.mobile.bizbean.mail;

public class SignatureResultInfo {
	private Integer signatureId;
	private String signatureTitle;
	private String signatureContent;

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if ((o instanceof SignatureResultInfo)
				&& (this.signatureId != null)
				&& (this.signatureId.equals(((SignatureResultInfo) o).signatureId)))
			ret = true;
		return ret;
	}

	@Override
	public int hashCode() {
		return (this.signatureId != null) ? this.signatureId.hashCode() : 0;
	}

	public String getSignatureContent() {
		return this.signatureContent;
	}

	public Integer getSignatureId() {
		return this.signatureId;
	}

	public String getSignatureTitle() {
		return this.signatureTitle;
	}

	public void setSignatureContent(String signatureContent) {
		this.signatureContent = signatureContent;
	}

	public void setSignatureId(Integer signatureId) {
		this.signatureId = signatureId;
	}

	public void setSignatureTitle(String signatureTitle) {
		this.signatureTitle = signatureTitle;
	}

}
