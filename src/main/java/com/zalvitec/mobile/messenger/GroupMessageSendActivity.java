/*
 * Composes one message for many recipients. The "jid" extra holds comma-separated entries, each
 * either an address containing "@" or a group entry "name&&groupId"; these are kept in recipients
 * and shown as chips in RecipientLayout. On send, getRecipientEmails expands groups through
 * RosterDao into contact addresses, drops duplicates and adds direct addresses, and sendMessage
 * passes the comma-joined list with the HTML body to messageSender. The rest of the class sizes
 * the emoticon panel and scroll areas against the screen height and the keyboard heights saved in
 * "myPref".
 */
package com.zalvitec.mobile.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.control.DubuEditText;
import com.zalvitec.mobile.control.EmoticonPanel;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.chatui.GroupSendClickListener;
import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.RosterDao;
import com.zalvitec.mobile.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupMessageSendActivity extends BaseActivity {
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	private GroupSendClickListener clickListener;
	private String jid;
	/**
	 * Raw recipient strings in insertion order, either "user@host" or "name&&groupId".
	 * getRecipientEmails reads them at send time.
	 */
	private List recipients = new ArrayList();
	private Intent serviceIntent;
	private ServiceConnection serviceConnection;
	ChatSessionManager messageSender;
	private RosterDao messengerClient;
	private boolean editableFocused;
	/**
	 * 8 is View.GONE. The last requested visibility is kept so onConfigurationChanged can apply it
	 * again.
	 */
	int emoticonVisibility = 8;
	/**
	 * Keyboard heights in pixels for each orientation. A value of 0 or less means unknown, and
	 * setEmoticonVisibility then loads it from preferences.
	 */
	int portraitKeyboardSize;
	int landscapeKeyboardSize;
	/**
	 * Subtracted from both the emoticon panel height and the main layout height when the panel is
	 * shown.
	 */
	int keyboardInset = 0;
	private final String logTag = "GROUP MESSAGE SEND";
	private int contentHeight = 0;

	boolean landscape;

	private RecipientLayout recipientLayout;

	/**
	 * "jid" holds comma-separated recipients. FLAG_ACTIVITY_CLEAR_TOP removes activities above
	 * an existing instance.
	 */
	public static void start(Context paramContext, Intent paramIntent,
			String paramString1, String paramString2) {
		paramIntent.putExtra("jid", paramString1);
		paramIntent.putExtra("room", paramString2);
		paramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		paramIntent.setClass(paramContext, GroupMessageSendActivity.class);
		paramContext.startActivity(paramIntent);
	}

	/**
	 * Appends each entry not already in recipients and creates chips only for the ones added.
	 * Example: with recipients [a@x, b@x] and input [b@x, c@x], only c@x is added and shown. A
	 * repeat within the input is also skipped, because its first copy is already in recipients
	 * when the second is checked.
	 */
	private void addRecipients(String[] paramArrayOfString) {
		List localArrayList = new ArrayList();

		for (int i = 0;; i++) {

			if (i >= paramArrayOfString.length) {
				addRecipientViews(localArrayList);
				return;
			}

			int j = 0;

			for (int k = 0;; k++) {

				if (k >= this.recipients.size()) {

					if (j != 0) {
						break;
					}

					this.recipients.add(this.recipients.size(),
							paramArrayOfString[i]);
					localArrayList.add(paramArrayOfString[i]);
					break;
				}

				if (paramArrayOfString[i].equals(this.recipients.get(k))) {
					j = 1;
				}
			}
		}
	}

	private void setEmoticonEnabled(boolean paramBoolean) {
		((RelativeLayout) findViewById(R.id.emoticon_btn))
				.setEnabled(paramBoolean);
		TextView localTextView = (TextView) findViewById(R.id.emoticon_name);

		if (paramBoolean) {
			localTextView.setTextColor(getResources().getColor(R.color.Black));
			return;
		}

		localTextView.setTextColor(getResources().getColor(R.color.Gray));
	}

	/**
	 * Only prepares the service intent and the connection; bindMessengerService must run
	 * afterwards to use them. The data URI is the current user name, so account info must already
	 * be set on the application.
	 */
	private void startXMPPService() {
		Log.i("GROUP MESSAGE SEND", "called startXMPPService()");
		this.serviceIntent = new Intent(this, DubuMessengerService.class);
		Uri localUri = Uri.parse(DubuMessengerApplication.getMessengerInstance()
				.getAccountInfo().getUserName());
		this.serviceIntent.setData(localUri);
		this.serviceIntent.setAction("com.zalvitec.mobile.messenger.XMPPSERVICE");
		this.serviceConnection = new GroupSendServiceConnection(this);
	}

	private void bindMessengerService() {
		// Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
		bindService(this.serviceIntent, this.serviceConnection, 1);
	}

	/**
	 * Linear search that returns the first group whose name equals the argument exactly, or null
	 * when none matches.
	 */
	public GroupInfo findGroupByName(String paramString, List paramList) {
		Iterator localIterator = paramList.iterator();
		GroupInfo localGroupInfo;

		do {
			if (!localIterator.hasNext()) {
				localGroupInfo = null;
				break;
			}

			localGroupInfo = (GroupInfo) localIterator.next();
		} while (!localGroupInfo.getName().equals(paramString));

		return localGroupInfo;
	}

	/**
	 * Adds the contacts' emails to paramList1 in place and returns that same list. When paramList1
	 * starts empty, every email is added without checking, so [a, a] stays [a, a]. Otherwise each
	 * email is added only if it is not already present, including ones added earlier in this call,
	 * so [b] merged with [a, a] gives [b, a].
	 */
	public List mergeEmails(List paramList1, List paramList2) {

		if (paramList1.size() == 0) {
			Iterator localObject1 = paramList2.iterator();

			while (true) {
				if (!localObject1.hasNext()) {
					return paramList1;
				}

				ContactInfo localContactInfo2 = (ContactInfo) localObject1
						.next();
				paramList1.add(localContactInfo2.getEmail());
			}
		}

		Object localObject1 = paramList2.iterator();

		while (true) {

			if (((Iterator) localObject1).hasNext()) {

				ContactInfo localContactInfo1 = (ContactInfo) ((Iterator) localObject1)
						.next();
				Iterator localIterator = paramList1.iterator();
				boolean i = false;

				while (true) {

					if (!localIterator.hasNext()) {

						if (i) {
							break;
						}

						paramList1.add(localContactInfo1.getEmail());
						break;
					}

					if (((String) localIterator.next())
							.equals(localContactInfo1.getEmail())) {
						i = true;
					}
				}
			} else {
				break;
			}
		}

		return paramList1;
	}

	public void setRecipientLayout(RecipientLayout paramRecipientLayout) {
		this.recipientLayout = paramRecipientLayout;
	}

	/**
	 * An entry with "@" is shown as the personal name found for it, with type 1. Any other entry
	 * is shown as the part before "&&", with type 2. After each chip, the scroll area is capped at
	 * half the screen once the content reaches that height; otherwise it is set to -2
	 * (WRAP_CONTENT) if it has already been laid out.
	 */
	public void addRecipientViews(List paramList) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.chat_group_ll_ctn_scroll);
		ViewGroup.LayoutParams paramsScrollView = scrollView.getLayoutParams();
		LinearLayout mainContent = (LinearLayout) findViewById(R.id.chat_group_ll_ctn);
		mainContent.getHeight();

		Iterator localIterator = paramList.iterator();

		while (true) {

			if (!localIterator.hasNext()) {
				((EditText) findViewById(R.id.mess_manager_chat_edit_text))
						.requestFocus();
				return;
			}

			String recipientText = (String) localIterator.next();
			String str = null;
			int recipientType = 0;

			if (recipientText.contains("@")) {
				str = lookupPersonalName(recipientText);
				recipientType = 1;

			} else {

				str = extractAddress(recipientText);
				recipientType = 2;
			}

			this.recipientLayout.addRecipientOfType(str, recipientType);

			if (mainContent.getHeight() >= getScreenHeight() / 2) {
				paramsScrollView.height = (getScreenHeight() / 2);
				scrollView.setLayoutParams(paramsScrollView);

			} else if (scrollView.getHeight() > 0) {
				paramsScrollView.height = -2;
				scrollView.setLayoutParams(paramsScrollView);
			}
		}
	}

	/**
	 * The argument is the height taken by the keyboard. With a 1000 px screen and 300 px keyboard,
	 * content of 900 leaves 600 ≥ 500, so the scroll area is capped at 500. Content of 700 leaves
	 * 400 < 500, so the scroll area wraps and the main content is set to 400.
	 */
	public void adjustHeightForKeyboard(int paramInt) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.chat_group_ll_ctn_scroll);
		ViewGroup.LayoutParams paramsScrollView = scrollView.getLayoutParams();

		LinearLayout mainContent = (LinearLayout) findViewById(R.id.chat_group_ll_ctn);
		ViewGroup.LayoutParams paramsMainContent = mainContent.getLayoutParams();

		int height = mainContent.getHeight();

		if (height - paramInt >= getScreenHeight() / 2) {
			paramsScrollView.height = (getScreenHeight() / 2);

		} else {
			paramsScrollView.height = -2;
			paramsMainContent.height = (height - paramInt);
		}

		scrollView.setLayoutParams(paramsScrollView);
		mainContent.setLayoutParams(paramsMainContent);
	}

	/**
	 * Losing focus hides the emoticon panel, and gaining focus moves focus to the recipient
	 * editor. The emoticon button follows the focus state either way. Failures are rethrown as
	 * MailException.
	 */
	public void focusOnEditableContent(boolean paramBoolean) {
		try {
			this.editableFocused = paramBoolean;

			if (!this.editableFocused) {
				setEmoticonVisibility(View.GONE);

			} else {

				if (this.recipientLayout != null) {
					this.recipientLayout.focusEditor();
				}
			}

			setEmoticonEnabled(paramBoolean);

		} catch (Exception localException) {
			Log.e("Dubu Compose", "", localException);
			throw new MailException("focusOnEditableContent", localException);
		}
	}

	/**
	 * View.GONE restores the main layout to -1 (MATCH_PARENT) and hides the panel. Other values
	 * rebuild the emoticon panel and size it to the keyboard height for the current orientation.
	 */
	public void setEmoticonVisibility(int paramInt) {

		this.emoticonVisibility = paramInt;
		ScrollView localScrollView = (ScrollView) findViewById(R.id.messenger_compose_emoticon_content);
		localScrollView.setVisibility(paramInt);
		DubuEditText localDubuEditText = (DubuEditText) findViewById(R.id.mess_manager_chat_edit_text);
		LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.main);
		ViewGroup.LayoutParams localLayoutParams = localLinearLayout.getLayoutParams();

		if (paramInt == 8) {

			localLayoutParams.height = -1;
			localLinearLayout.setLayoutParams(localLayoutParams);
			localScrollView.setVisibility(View.GONE);
			return;
		}

		localScrollView.setVisibility(View.VISIBLE);

		LinearLayout emoticonLayout = (LinearLayout) findViewById(R.id.messenger_compose_emoticon_ctn);
		// The container is cleared first so repeated calls do not stack panels.
		emoticonLayout.removeAllViews();

		if (this.landscape) {

			new EmoticonPanel(this, emoticonLayout);

		} else {
			new EmoticonPanel(this, emoticonLayout);
		}

		int heightToUse = 0;

		if (this.landscape) {

			if (this.landscapeKeyboardSize <= 0) {
				this.landscapeKeyboardSize = this.preferences
						.getInt("landcape_keyboard_size", 0);
			}

			heightToUse = this.landscapeKeyboardSize;
			this.contentHeight = getScreenHeight();

		} else {

			if (this.portraitKeyboardSize <= 0) {
				this.portraitKeyboardSize = this.preferences.getInt(
						"portrait_keyboard_sise", 0);
			}

			heightToUse = this.portraitKeyboardSize;
			this.contentHeight = getScreenHeight();
		}

		// With no known keyboard height, the panel and main layout keep their current sizes. With
		// a 600 px keyboard, a 1200 px screen and inset 0, the panel gets 600 and the main layout
		// 1200.
		if (heightToUse > 0) {

			ViewGroup.LayoutParams paramsScrollview = localScrollView.getLayoutParams();
			paramsScrollview.height = (heightToUse - this.keyboardInset);
			localScrollView.setLayoutParams(paramsScrollview);
			localLayoutParams.height = (this.contentHeight - this.keyboardInset);
			localLinearLayout.setLayoutParams(localLayoutParams);
		}

		KeyboardUtils.toggleSoftInput(8, this, localDubuEditText);
	}

	/**
	 * Despite its name, this inserts emoticon number paramInt into the message field. Failures are
	 * only logged.
	 */
	public void setEditTextFontSize(int paramInt) {
		try {
			((DubuEditText) findViewById(R.id.mess_manager_chat_edit_text))
					.insertEmoticon(paramInt);

		} catch (Exception localException) {
			Log.e("", localException.getMessage());
		}
	}

	/**
	 * Returns the text before the first "&&", so "Team&&5" gives "Team". Blank input is returned
	 * unchanged.
	 */
	public String extractAddress(String paramString) {

		String toAddress = paramString;

		if (!StringUtils.isBlank(paramString)) {

			String[] arrayOfString = paramString.split("&&");
			toAddress = arrayOfString[0];
		}

		return toAddress;
	}

	/**
	 * Back always goes to the address book and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, AddressBookActivity.class));
		finish();
	}

	/**
	 * Reapplying the saved visibility rebuilds and resizes an open emoticon panel for the new
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(
			Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);

		if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			Log.e("Orientation", "LANDSCAPE");
			this.landscape = true;

		} else {

			Log.e("Orientation", "PORTRAIT");
			this.landscape = false;
		}

		setEmoticonVisibility(this.emoticonVisibility);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.send_group_message);
		this.jid = getIntent().getStringExtra("jid");

		if (!StringUtils.isBlank(this.jid)) {

			// This replaces any recipient list set earlier.
			String[] arrayOfString = this.jid.split(",");
			this.recipients = new ArrayList();

			for (String anArrayOfString : arrayOfString)
				this.recipients.add(anArrayOfString);
		}

		this.preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		this.preferencesEditor = this.preferences.edit();
		this.contentHeight = getScreenHeight();

		// getOrientation returns the display rotation, and rotations 0 and 2 are treated as
		// portrait.
		int i = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getOrientation();

		if ((i == 0) || (i == 2)) {
			this.landscape = false;

		} else {
			this.landscape = true;
		}

		// setupViews must run before addRecipientViews because it assigns recipientLayout.
		// startXMPPService must run before bindMessengerService because it creates the intent and
		// connection that the bind uses.
		setupViews();
		addRecipientViews(this.recipients);
		this.messengerClient = new RosterDao(this);
		startXMPPService();
		bindMessengerService();
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection created in startXMPPService.
		unbindService(this.serviceConnection);
		super.onDestroy();
	}

	/**
	 * When the activity is reused through FLAG_ACTIVITY_CLEAR_TOP, new entries are merged into the
	 * list through addRecipients instead of replacing it.
	 */
	@Override
	protected void onNewIntent(Intent paramIntent) {

		super.onNewIntent(paramIntent);
		
		String str = paramIntent.getStringExtra("jid");
		
		if (!StringUtils.isBlank(str)) {

			String[] arrayOfString = str.split(",");
			addRecipients(arrayOfString);
		}
	}

	public void setupViews() {

		// One listener handles the cancel and send buttons, focus on the message field, the
		// emoticon button and the recipient layout's callbacks.
		this.clickListener = new GroupSendClickListener(this);
		float density = getDensity();
		final int numberOfRecipients = 60;

		((Button) findViewById(R.id.cancel_btn))
				.setOnClickListener(this.clickListener);

		((Button) findViewById(R.id.send_btn))
				.setOnClickListener(this.clickListener);

		((DubuEditText) findViewById(R.id.mess_manager_chat_edit_text))
				.setOnFocusChangeListener(this.clickListener);

		((RelativeLayout) findViewById(R.id.emoticon_btn))
				.setOnClickListener(this.clickListener);

		this.recipientLayout = ((RecipientLayout) findViewById(R.id.chat_group_ctn));

		this.recipientLayout
				.initialize(numberOfRecipients, density, true,
						R.layout.recipient_header_1, 1,
						this.clickListener, 17);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);

		// Watches layout passes of the main layout through KeyboardLayoutListener.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardLayoutListener(this, mainLayout));
	}

	/**
	 * Removes only the list entry and leaves any chip already shown. It does nothing when the list
	 * is empty.
	 */
	public void removeLastRecipient() {
		if (this.recipients.size() > 0) {
			this.recipients.remove(this.recipients.size() - 1);
		}
	}

	public void openAddressBook() {
		startActivity(new Intent(this, AddressBookActivity.class));
	}

	/**
	 * Works only while the message field has focus, and switches the panel between visible and
	 * gone.
	 */
	public void toggleEmoticons() {
		if (this.editableFocused) {
			try {

				ScrollView localScrollView = (ScrollView) findViewById(R.id.messenger_compose_emoticon_content);

				if (localScrollView.getVisibility() == View.VISIBLE) {

					setEmoticonVisibility(View.GONE);

				} else {
					setEmoticonVisibility(View.VISIBLE);
				}

			} catch (Exception localException) {
				Log.e("", localException.getMessage());
			}
		}
	}

	/**
	 * getMessageHtml clears the field even when nothing is sent. A blank message is dropped, and
	 * messageSender must be assigned before a non-blank send.
	 */
	public void sendMessage() {

		String str = TextUtils.join(",", getRecipientEmails().toArray());

		String messageBody = StringUtils.trimToEmpty(getMessageHtml());

		if (!StringUtils.isBlank(messageBody)) {
			this.messageSender.forwardMessage(messageBody, str);
		}
	}

	/**
	 * Converts the styled text to HTML and rewrites image paths. replaceAll treats its first
	 * argument as a regex, so each "." matches any character. Text that is blank after trimming,
	 * such as "   ", yields "" even though the HTML is not empty.
	 */
	public String getMessageHtml() {
		EditText localEditText = (EditText) findViewById(R.id.mess_manager_chat_edit_text);

		String htmlContent = Html.toHtml(localEditText.getText()).replaceAll(
				"./images/editor", "ept_ea4cfbc2");
		String textContent = localEditText.getText().toString();

		textContent = StringUtils.trimToEmpty(textContent);
		localEditText.setText("");

		String resultString = htmlContent;

		if (StringUtils.isBlank(textContent)) {
			resultString = "";
		}

		return resultString;
	}

	/**
	 * Expands groups first and adds direct addresses afterwards, whatever their order in
	 * recipients. Example: [a@x, Team&&5, b@x], where Team holds a@x and c@x, gives [a@x, c@x,
	 * b@x].
	 */
	public List getRecipientEmails() {

		List individualRecipients = new ArrayList();

		HashMap contactGroupMap = new HashMap();

		List groupIds = new ArrayList();

		for (String recipient : (List<String>) this.recipients) {

			// Group entries have the form "name&&groupId"
			if (!recipient.contains("@")) {

				String[] arrayFromRecipient = null;
				arrayFromRecipient = recipient.split("&&");

				List contacts = null;

				// Entries without "@" must have "&&" followed by a group id, or indexing [1]
				// fails. Names are grouped by id, and ids are kept in the order first seen.
				if (contactGroupMap.containsKey(arrayFromRecipient[1])) {

					contacts = (List) contactGroupMap
							.get(arrayFromRecipient[1]);
					contacts.add(arrayFromRecipient[0]);

				} else {

					contacts = new ArrayList();
					contacts.add(arrayFromRecipient[0]);
					groupIds.add(arrayFromRecipient[1]);
				}

				contactGroupMap.put(arrayFromRecipient[1], contacts);
			}
		}

		if (groupIds.size() > 0) {
			List groupList = new ArrayList();

			for (int i = 0; i < groupIds.size(); i++) {

				// The id must be numeric, or parseInt throws. Each name under this id is looked up
				// among the groups loaded for it.
				groupList = messengerClient.loadGroups(Integer
						.parseInt((String) groupIds.get(i)));

				if (groupList.size() > 0) {

					for (String recipientName : (List<String>) contactGroupMap
							.get(groupIds.get(i))) {

						GroupInfo recipientGroup = findGroupByName(
								recipientName, groupList);

						List groupContacts = this.messengerClient
								.loadContacts(recipientGroup);

						if ((groupContacts != null)
								&& (groupContacts.size() > 0)) {

							individualRecipients = mergeEmails(
									individualRecipients, groupContacts);
						}
					}
				}
			}
		}

		// Direct addresses are checked against the whole list built so far, so an address already
		// reached through a group is not repeated.
		for (String personalEmail : (List<String>) this.recipients) {

			// Direct addresses are added only when no collected address equals them, as in
			// mergeEmails.
			if (personalEmail.contains("@")) {

				boolean found = false;

				Iterator localIterator4 = individualRecipients.iterator();

				while (true) {

					if (!localIterator4.hasNext()) {

						if (found) {
							break;
						}

						individualRecipients.add(personalEmail);
						break;
					}

					if (personalEmail.equals(localIterator4.next())) {
						found = true;
					}
				}
			}
		}

		return individualRecipients;
	}
}
