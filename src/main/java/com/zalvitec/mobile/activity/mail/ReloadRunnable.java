package com.zalvitec.mobile.activity.mail;

class ReloadRunnable implements Runnable {

	final MailListController controller;
	private final boolean show;

	ReloadRunnable(MailListController controller, boolean show) {
		this.controller = controller;
		this.show = show;
	}

	@Override
	public void run() {
		controller.setLoadingShown(show);
	}
}
