package com.zalvitec.mobile.activity.mail;

class OpenFolderRunnable implements Runnable {

	final MailListController controller;

	OpenFolderRunnable(MailListController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.refreshFolder();
	}
}
