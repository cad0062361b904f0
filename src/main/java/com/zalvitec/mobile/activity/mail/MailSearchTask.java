/*
 * Searches messages with the stored keyword, page, page size and id, puts any results into the
 * controller's adapter and hides the loading view.
 */
package com.zalvitec.mobile.activity.mail;

import java.util.List;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            MailSearchListController

class MailSearchTask
	implements Runnable
{

	final MailSearchListController owner;
	private final String query;
	private final int page;
	private final int pageSize;
	private final long accountId;

	MailSearchTask(MailSearchListController controller, String keyword, int pageIndex, int count, long id)
	{
		owner = controller;
		query = keyword;
		page = pageIndex;
		pageSize = count;
		accountId = id;
	}

	@Override
	public void run()
	{
		List messages = owner.messageService.searchMessages(query, page, pageSize, accountId);
		// A null result keeps the adapter's current messages, but loading is hidden either way.
		if (messages != null)
			owner.adapter.setMessages(messages);
		owner.setLoadingShown(false);
	}
}
