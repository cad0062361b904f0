/*
 * Shows the list controller's unread total in a counter view and hides the view when the total is
 * zero. Any exception while updating the view is caught and ignored.
 */
package com.zalvitec.mobile.activity.mail;

import android.view.View;
import android.widget.TextView;

class MailDetailCounterRunnable implements Runnable {

	private final TextView counterView;
	final MailListController controller;
	
	MailDetailCounterRunnable(final MailListController controller, final TextView counterView) {
		this.controller = controller;
		this.counterView = counterView;
	}
	
	@Override
	public void run() {
		try {
		    if (controller.totalUnread == 0) {
		    	counterView.setVisibility(View.GONE);
		    } else {
				counterView.setText("" + controller.totalUnread);
				counterView.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e) {}
	}

}
