/*
 * A Runnable whose run does nothing; it only holds the activity reference.
 */
package com.zalvitec.mobile.activity.mail;

class EmptyRunnable implements Runnable {
	final MailManagerActivity activity;
	
	EmptyRunnable(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	public void run() {}
}
