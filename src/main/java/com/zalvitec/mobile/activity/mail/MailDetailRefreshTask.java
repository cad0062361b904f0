/*
 * Wraps the detail activity's sizeReplyPopup call in a Runnable so it can be posted.
 */
package com.zalvitec.mobile.activity.mail;

class MailDetailRefreshTask
	implements Runnable
{

	final MailViewDetailActivity detailActivity;

	MailDetailRefreshTask(MailViewDetailActivity activity)
	{
		detailActivity = activity;
	}

	@Override
	public void run()
	{
		detailActivity.sizeReplyPopup();
	}
}
