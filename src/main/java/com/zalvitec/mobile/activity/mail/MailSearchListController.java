/*
 * Runs the mail search result list. onCreate looks up the list, loading and footer views, builds
 * the click and touch listeners and the adapter, then wires the listeners in. loadSearchResults
 * clears the selection and posts a MailSearchTask, which later fills the adapter and hides the
 * loading view. createComparator keeps the inherited selectedCount and selectedMessages in step
 * with the footer, which is hidden with no selection and otherwise offers mark read or mark
 * unread. onCreate has to run first, because the other methods use the views it sets.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.adapter.MailListAdapter;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.mail.action.MailListListener;
import com.zalvitec.mobile.mail.action.MailSearchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            MailListController, MailSearchTask

public class MailSearchListController extends MailListController
{

	/**
	 * Assigned in onCreate; loadSearchResults posts through it, so calling that earlier fails.
	 */
	private ListView listView;
	private MailSearchListener touchListener;

	public MailSearchListController(BaseActivity baseActivity, Context context)
	{
		super(baseActivity, context);
	}

	/**
	 * The one clickListener handles item clicks and long clicks, the three star-rating rows and
	 * the footer. A missing view is logged and skips the remaining wiring.
	 */
	private void fetchConversation()
	{
		try
		{
			listView.setOnItemClickListener(clickListener);
			listView.setOnItemLongClickListener(clickListener);
			listView.setOnTouchListener(touchListener);
			setupActionButtons();
			LinearLayout rating0Container = (LinearLayout)activity.findViewById(R.id.rate_star0);
			rating0Container.setOnClickListener(clickListener);
			LinearLayout rating1Container = (LinearLayout)activity.findViewById(R.id.rate_star1);
			rating1Container.setOnClickListener(clickListener);
			LinearLayout rating2Container = (LinearLayout)activity.findViewById(R.id.rate_star2);
			rating2Container.setOnClickListener(clickListener);
			footerLayout.setOnClickListener(clickListener);
			return;
		}
		catch(Exception exception)
		{
			Log.e("Dubu Mail Search", "", exception);
		}
	}

	/**
	 * Clears the selection first. The loading view appears only for a non-blank keyword, yet the
	 * search is posted 500 ms later in both cases.
	 */
	public void loadSearchResults(String keyword, int page, int pageSize)
	{
		try{
			createComparator(7);
			if (!StringUtils.isBlank(keyword))
				setLoadingShown(true);
			// The current folder's id is what the task receives as its accountId.
			long accountId = currentFolder.getId();
			listView.postDelayed(new MailSearchTask(this, keyword, page, pageSize, accountId), 500L);
		}
		catch(Exception exception)
		{
			Log.e("Dubu Mail Search", "", exception);
			// Any failure, such as a null currentFolder, is logged and rethrown wrapped in
			// MailException.
			throw new MailException("loadMailListSearch", exception);
		}
	}

	@Override
	protected void onCreate() {
		listView = (ListView)activity.findViewById(R.id.mail_list);
		loadingLayout = (LinearLayout)activity.findViewById(R.id.loading_layout);
		footerSeparator = activity.findViewById(R.id.mail_list_separator_footer);
		footerLayout = (LinearLayout)activity.findViewById(R.id.mail_list_footer);
		account = ((DubuApplication)activity.getApplication()).getAccountInfo();
		clickListener = new MailListListener(this);
		touchListener = new MailSearchListener((MailSearchActivity)activity);
		// Runs after every field fetchConversation reads has been assigned, including
		// clickListener, touchListener and footerLayout.
		initOptionsMenu();
		adapter = new MailListAdapter(this, context, activity);
		listView.setAdapter(adapter);
		setupFooterButtons();
		fetchConversation();
	}


	/**
	 * Action 4 adds one to the selection count and 5 subtracts one. Action 7 zeroes the count and
	 * empties selectedMessages. Any other value only refreshes the footer.
	 */
	public void createComparator(int action)
	{
		try
		{
			switch(action)
			{
			case 4:
				selectedCount++;
				break;
			case 5:
				selectedCount--;
				break;
			case 7:
				selectedCount = 0;
				selectedMessages.clear();
				break;
			default:
				break;
			}
			// A count below 1, including a negative one after more 5s than 4s, hides the footer
			// and its separator.
			if (selectedCount < 1)
			{
				footerLayout.setVisibility(View.GONE);
				footerSeparator.setVisibility(View.GONE);
			} else
			{
				View markReadBtn = footerLayout.findViewById(R.id.mail_list_mark_read_unread_btn);
				TextView buttonTextView = (TextView)markReadBtn.findViewById(R.id.textViewTab);
				// When one message is selected and the map agrees, the button offers the opposite
				// of its seen state. Tag 0 goes with the mark-unread label and tag 1 with
				// mark-read.
				if (selectedCount == 1 && selectedCount == selectedMessages.size()){
					List<MessageInfo> selMsgs = new ArrayList<MessageInfo>();
					selMsgs.addAll(selectedMessages.values());
					if (selMsgs.size() > 0){
						if (selMsgs.get(0).isSeen()){
							buttonTextView.setText(R.string.common_button_mark_unread);
							buttonTextView.setTag(Integer.valueOf(0));
						}else {
							buttonTextView.setText(R.string.common_button_mark_read);
							buttonTextView.setTag(Integer.valueOf(1));
						}
					}

				}else{
					List<MessageInfo> selectedMsgs = new ArrayList<MessageInfo>();
					selectedMsgs.addAll(selectedMessages.values());

					// bit 1: a read message is selected, bit 2: an unread one is
					int option = 0;
					MessageInfo msg;
					for (Iterator<MessageInfo> iterator = selectedMsgs.iterator(); iterator.hasNext();){
						msg = iterator.next();
						if (msg.isSeen())
							option |= 1;
						else
							option |= 2;
					}

					// Any read message in the selection, option 1 or 3, gives mark unread. Only
					// unread messages (2), or an empty map (0), give mark read.
					if (option == 1 || option == 3){
						buttonTextView.setText(R.string.common_button_mark_unread);
						buttonTextView.setTag(Integer.valueOf(0));
					}else {
						buttonTextView.setText(R.string.common_button_mark_read);
						buttonTextView.setTag(Integer.valueOf(1));
					}
				}

				footerLayout.setVisibility(View.VISIBLE);
				footerSeparator.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			Log.e("Dubu Mail Search", "", e);
		}
	}

	/**
	 * Redraws the result rows, e.g. after a configuration change.
	 */
	public void refreshView() {
		getAdapter().notifyDataSetChanged();
	}

}
