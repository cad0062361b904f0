/*
 * An empty class with only a no-argument constructor; it holds no state.
 */
package com.zalvitec.mobile.mail.flag;

public class MailFlagsHolder {

	public MailFlagsHolder() {
	}

}
