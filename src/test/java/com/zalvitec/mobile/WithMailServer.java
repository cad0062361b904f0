package com.zalvitec.mobile;

import com.zalvitec.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that talk to the mail server stand-in: started (startMailServer) before each test, stopped after. */
public abstract class WithMailServer {

	protected MailServer mail;

	@Before
	public void startServer() throws Exception {
		mail = TestSupport.startMailServer();
	}

	@After
	public void stopServer() {
		mail.stop();
	}
}
