package com.zalvitec.mobile;

import com.zalvitec.stub.mailserver.MailServer;

/** Points the app at the servers of this machine. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The mail base URL override that TextUtils2.buildMailUrl reads. */
	public static void pointAppAt(MailServer mail) {
		System.setProperty("zalvitec.mail.url", mail.baseUrl());
	}
}
