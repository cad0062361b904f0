/*
 * Shows the address book as a pager of contact tabs and also works as a contact picker for
 * forwarding and for sharing files to messenger contacts. onCreate opens the contact stores and
 * looks up the tab views. setUpView then sizes the pager from roster counts, and bindEvents sends
 * every click and search edit to one AddressBookListener. Item clicks, searches and selection
 * queries all go to the tab fragment at the pager's current index. The isForward and isShareFile
 * flags come from intent extras and decide which footer button appears. In share mode,
 * prepareShareFiles turns the shared stream into file paths, adds a presence resource to each
 * selected contact, binds the messenger service and registers the share status and id receivers.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.LoginActivity;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.control.CustomViewPager;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.adapter.AddressBookPagerAdapter;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;
import com.zalvitec.mobile.messenger.service.RosterDao;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.service.impl.addressbook.AddressGroupService;
import com.zalvitec.mobile.service.impl.mail.MailSettingsService;
import com.zalvitec.mobile.ui.listener.AddressBookListener;
import com.zalvitec.mobile.utils.KeyboardUtils;
import com.zalvitec.mobile.utils.TextHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class AddressBookActivity extends FragmentActivity {

	private int currentTab = 1;
	/**
	 * Read from the "type" extra in onCreate and defaults to 1. showHideAddButton maps 1, 2 and 3
	 * to the to, cc and bcc labels.
	 */
	private int recipientType;

	private DubuApplication application;
	RelativeLayout personalTab;
	RelativeLayout companyTab;
	RelativeLayout affiliatedTab;
	int tabIndex;
	private CustomViewPager viewPager;

	private EditText searchEdit;

	private AddressBookPagerAdapter pagerAdapter;
	private AddressGroupService contactDatabase;
	private MailSettingsService settingsService;
	private AccountInfo accountInfo;
	private RosterDao messengerManager;

	private Intent serviceIntent;
	private ServiceConnection serviceConnection;
	ChatSessionManager messengerHelper;

	boolean isLoading;
	Handler handler = new Handler();
	int selectedIndex = -1;
	CustomAlertDialog dialog;

	private CustomPopupDialog chooserPopup;

	// share file to messenger
	private boolean isForward;
	boolean isShareFile;
	ShareStatusReceiver statusReceiver;
	ShareIdReceiver idReceiver;
	/**
	 * Filled by prepareShareFiles with the selected contact ids, each followed by "/" and the
	 * resource chosen by getPresenceStatus.
	 */
	List<String> selectedContacts;
	/**
	 * Local paths resolved from the shared stream. Paths inside the app's own data directory are
	 * never added.
	 */
	List<String> shareFiles;
	/**
	 * The resolved path when a single Uri was shared, or the comma-joined shareFiles when a list
	 * of Uris was shared.
	 */
	String shareFilePath;
	int selectionCount;
	List<Long> sentIds;
	int sentFileCount;

	/**
	 * Broadcast actions that prepareShareFiles registers ShareStatusReceiver and ShareIdReceiver
	 * for.
	 */
	public static String SHARE_FILE_STATUS_ACTION = "com.zalvitec.mobile.addressbook.SHARE_FILE_STATUS";
	public static String SHARE_FILE_ID_ACTION = "com.zalvitec.mobile.addressbook.SHARE_FILE_ID";

	/**
	 * Opens the picker in forward mode with request code 2, so the result comes back to the
	 * caller's onActivityResult.
	 */
	public static void startForward(Activity activity) {
		Intent addressBookIntent = new Intent(activity, AddressBookActivity.class);
		addressBookIntent.putExtra("isForward", true);
		activity.startActivityForResult(addressBookIntent, 2);
	}

	// share file to messenger
	public static void shareFile(Activity activity, Intent intent) {
		// Only the EXTRA_STREAM extra is copied from the incoming share intent, and all other
		// extras are dropped. The value is cast to Parcelable or Serializable so the matching
		// typed putExtra overload can store it.
		Intent addressBookIntent = new Intent(activity, AddressBookActivity.class);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				Object objFile = extras.get(Intent.EXTRA_STREAM);
				if (objFile instanceof Parcelable) {
					addressBookIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) objFile);
				} else if (objFile instanceof Serializable) {
					addressBookIntent.putExtra(Intent.EXTRA_STREAM, (Serializable) objFile);
				}
			}
		}
		// CLEAR_TOP removes activities above an existing instance of this screen. The "share_file"
		// extra makes onCreate switch to share mode.
		addressBookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addressBookIntent.putExtra("share_file", true);
		activity.startActivity(addressBookIntent);

	}

	public static void start(Context context) {
		Intent addressBookIntent = new Intent(context, AddressBookActivity.class);
		// No extras are set, so both mode flags stay false and the two add buttons are shown.
		context.startActivity(addressBookIntent);
	}

	private void setUpView() {
		try {

			viewPager = (CustomViewPager) findViewById(R.id.viewPager);
			viewPager.setPagingEnabled(false);
			pagerAdapter = new AddressBookPagerAdapter(this, getSupportFragmentManager());
			// Page 0 is always the personal tab, and each nonempty address book type adds one
			// page. With company and affiliated contacts both present, pageCount ends at 3; with
			// only affiliated contacts it ends at 2.
			int pageCount = 1;
			// address book types: 1 = company, 3 = affiliated
			if (messengerManager.countContacts(1) > 0) {
				companyTab.setVisibility(View.VISIBLE);
				pagerAdapter.setVariant(pageCount);
				pageCount++;
			}
			if (messengerManager.countContacts(3) > 0) {
				pageCount++;
				affiliatedTab.setVisibility(View.VISIBLE);
				pagerAdapter.setVariant(2);
			}

			pagerAdapter.setPageCount(pageCount);
			viewPager.setAdapter(pagerAdapter);
			// The first page is the personal one, which is why personalTab is marked selected
			// right after.
			viewPager.setCurrentItem(0);
			personalTab.setSelected(true);

			// Must come after onCreate has looked up the three tabs and searchEdit, because
			// bindEvents attaches listeners to them.
			bindEvents();

		} catch (Exception ex) {
			Log.e("Dubu Mail Contact", "", ex);
			throw new MailException("setUpView", ex);
		}
	}

	private void bindPageListener() {
		viewPager.setOnPageChangeListener(new TabPageListener(this));
	}

	private void bindEvents() {
		try {

			// One listener instance handles the clicks on the tabs and all footer buttons, as well
			// as the search field's text changes.
			AddressBookListener addressBookListener = new AddressBookListener(this);
			personalTab.setOnClickListener(addressBookListener);
			companyTab.setOnClickListener(addressBookListener);
			affiliatedTab.setOnClickListener(addressBookListener);
			RelativeLayout addButton = (RelativeLayout) findViewById(R.id.mail_contact_add_btn);
			RelativeLayout addButtonRight = (RelativeLayout) findViewById(R.id.mail_contact_add_btn_right);
			RelativeLayout forwardButton = (RelativeLayout) findViewById(R.id.mail_contact_forward_btn);
			RelativeLayout shareFilesButton = (RelativeLayout) findViewById(R.id.share_file_btn);
			addButton.setOnClickListener(addressBookListener);
			addButtonRight.setOnClickListener(addressBookListener);
			forwardButton.setOnClickListener(addressBookListener);
			shareFilesButton.setOnClickListener(addressBookListener);

			searchEdit.addTextChangedListener(addressBookListener);
			Button cancelSearch = (Button) findViewById(R.id.contact_search_cancel_btn);
			cancelSearch.setOnClickListener(addressBookListener);

		} catch (Exception ex) {
			Log.e("Dubu Mail Contact", "", ex);
			throw new MailException("bindEvent", ex);
		}
	}

	/**
	 * Hides all four footer buttons, then shows the ones for the current mode. Forward takes
	 * precedence over share if both flags are set, and plain mode shows both add buttons. Call it
	 * only after onCreate has read the flags.
	 */
	private void updateAddButtons() {

		RelativeLayout addButton = (RelativeLayout) findViewById(R.id.mail_contact_add_btn);
		RelativeLayout addButtonRight = (RelativeLayout) findViewById(R.id.mail_contact_add_btn_right);
		RelativeLayout forwardButton = (RelativeLayout) findViewById(R.id.mail_contact_forward_btn);
		RelativeLayout shareFilesButton = (RelativeLayout) findViewById(R.id.share_file_btn);

		addButton.setVisibility(View.GONE);
		addButtonRight.setVisibility(View.GONE);
		forwardButton.setVisibility(View.GONE);
		shareFilesButton.setVisibility(View.GONE);

		if (isForward) {

			forwardButton.setVisibility(View.VISIBLE);
		} else if (isShareFile) {
			shareFilesButton.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			addButtonRight.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the bind intent with the data store's user value as the intent data. Must run before
	 * bindMessengerService, which needs both serviceIntent and serviceConnection.
	 */
	private void initMessengerService() {
		serviceIntent = new Intent(this, DubuMessengerService.class);

		String xmppFacebookJabberID = DubuMessengerApplication.getDataStore(this).user;
		Uri mucChatSessionUri = Uri.parse(xmppFacebookJabberID);
		serviceIntent.setData(mucChatSessionUri);
		serviceIntent.setAction("com.zalvitec.mobile.messenger.XMPPSERVICE");

		serviceConnection = new AddressBookServiceConnection(this, xmppFacebookJabberID);

	}

	private void bindMessengerService() {
		// BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
		// connection is bound.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * unbindService throws IllegalArgumentException for a connection that is not bound. This catch
	 * logs that case instead of letting it propagate.
	 */
	final void unbindMessengerService() {
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			Log.e(AddressBookActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Takes the media DATA column of the first row, or null when the cursor has no such column or
	 * no row. When the resolver returns no cursor, it falls back to the Uri path. It returns null
	 * if that path is blank too.
	 */
	public String getFilePathFromUri(Uri uri) {
		String selectedImagePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);

		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index >= 0 && cursor.moveToFirst())
					selectedImagePath = cursor.getString(column_index);
			} finally {
				// Closed in finally so the cursor is released even if reading the row throws.
				cursor.close();
			}
		} else {
			if (!StringUtils.isBlank(uri.getPath()))
				selectedImagePath = uri.getPath();
		}
		return selectedImagePath;
	}

	/**
	 * Each of the three item-click handlers forwards to the fragment at the pager's current index,
	 * cast to ABTabView.
	 */
	public void onBaseInfoItemClick(BaseInfo info, View v, int pos) {
		AddressBookPagerAdapter adapter = (AddressBookPagerAdapter) viewPager.getAdapter();
		ABTabView tabView = (ABTabView) adapter.getItem(viewPager.getCurrentItem());
		tabView.loadMoreContacts(info, v, pos);

	}

	public void onContactInfoItemClick(ContactInfo info, View v, int pos) {
		AddressBookPagerAdapter adapter = (AddressBookPagerAdapter) viewPager.getAdapter();
		ABTabView tabView = (ABTabView) adapter.getItem(viewPager.getCurrentItem());
		tabView.toggleContactCheckbox(info, v, pos);
	}

	public void onGroupInfoItemClick(GroupInfo info, View v, int pos) {
		AddressBookPagerAdapter adapter = (AddressBookPagerAdapter) viewPager.getAdapter();
		ABTabView tabView = (ABTabView) adapter.getItem(viewPager.getCurrentItem());
		tabView.toggleGroup(info, v, pos);
	}

	public void doSearch(String query) {
		try {

			AddressBookPagerAdapter adapter = (AddressBookPagerAdapter) viewPager.getAdapter();
			ABTabView tabView = (ABTabView) adapter.getItem(viewPager.getCurrentItem());
			tabView.searchContacts(query);

		} catch (Exception ex) {
			Log.e("Dubu Mail Contact", "", ex);
			throw new MailException("doSearch", ex);
		}
	}

	/**
	 * Picks the resource suffix used to address a contact. It reads the roster rows for this jid
	 * under the current user, then checks mobile presence, then web presence, then the status_mode
	 * column together with its stored client resource. Example: mobile and web offline,
	 * status_mode online and a blank res_wclient give "dubuIMC". If everything is offline it still
	 * returns "dubuMobIMC", and a blank jid gives "".
	 */
	public String getPresenceStatus(String jabberId) {
		String rc = null;
		if (!StringUtils.isBlank(jabberId)) {

			// All three modes start at offline's ordinal, so when no row matches, the final
			// fallback is used.
			int mobileAgent = PresenceMode.offline.ordinal();
			int webAgent = PresenceMode.offline.ordinal();
			int mobileClientAgent = PresenceMode.offline.ordinal();
			String resourceClient = null;
			String xmppFacebookJabberID = DubuMessengerApplication.getDataStore(this).user;
			Cursor cursor = getContentResolver().query(RosterProvider.rosterUri,
					null,
					"jid=? and user=?",
					new String[] { jabberId, xmppFacebookJabberID },
					null);
			int jidIdx = cursor.getColumnIndex("status_mode");
			int mobileIdx = cursor.getColumnIndex("status_mode_mobile");
			int webIdx = cursor.getColumnIndex("status_mode_web");
			int resourceIdx = cursor.getColumnIndex("res_wclient");
			cursor.moveToFirst();
			// Each row overwrites the previous values, so only the last matching row decides the
			// result.
			while (!cursor.isAfterLast()) {
				mobileClientAgent = cursor.getInt(jidIdx);
				mobileAgent = cursor.getInt(mobileIdx);
				webAgent = cursor.getInt(webIdx);
				resourceClient = cursor.getString(resourceIdx);
				cursor.moveToNext();
			}
			cursor.close();
			if (PresenceMode.offline.ordinal() != mobileAgent)
				rc = "dubuMobIMC";
			else if (PresenceMode.offline.ordinal() != webAgent)
				rc = "dubuWebIMC";
			else if (PresenceMode.offline.ordinal() != mobileClientAgent) {
				if (StringUtils.isBlank(resourceClient)) resourceClient = "dubuIMC";
				rc = resourceClient;
			} else
				rc = "dubuMobIMC";
		} else
			rc = "";
		return rc;
	}

	public void showHideAddButton(int count) {
		try {
			LinearLayout footer = (LinearLayout) findViewById(R.id.mail_footer_linear);
			RelativeLayout addButton = (RelativeLayout) findViewById(R.id.mail_contact_add_btn);
			RelativeLayout addButtonRight = (RelativeLayout) findViewById(R.id.mail_contact_add_btn_right);
			// No selection hides the whole footer. Otherwise the add button title is formatted
			// from start_group_chat with the count, so a count of 3 passes "3".
			if (count <= 0) {
				footer.setVisibility(View.GONE);
			} else {
				footer.setVisibility(View.VISIBLE);
				TextView title = (TextView) addButton.findViewById(R.id.textViewAddContact);
				String addText = "";
				if (recipientType == 1)
					addText = getString(R.string.compose_label_to);
				else if (recipientType == 2)
					addText = getString(R.string.compose_label_cc);
				else if (recipientType == 3)
					addText = getString(R.string.compose_label_bcc);

				title.setText(getString(R.string.start_group_chat, String.valueOf(count)));
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail Contact", "", ex);
			throw new MailException("showHideAddBtn", ex);
		}
	}

	public RosterDao getMessengerManager() {
		return messengerManager;
	}

	public AddressGroupService getContactDatabase() {
		return contactDatabase;
	}

	public CustomViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Returns the list held by the current tab as a raw ArrayList. prepareShareFiles and the share
	 * methods treat its elements as contact id strings.
	 */
	public ArrayList getSelectedContacts() {
		AddressBookPagerAdapter adapter = (AddressBookPagerAdapter) viewPager.getAdapter();
		ABTabView tabView = (ABTabView) adapter.getItem(viewPager.getCurrentItem());
		return tabView.getCurrentList();

	}

	public void clearSearchOrExit() {
		// Blank includes whitespace only. A back press on an empty query leaves the screen, while
		// one on a non-empty query only clears it.
		if (StringUtils.isBlank(searchEdit.getText().toString())) {
			onBackPressed();
		} else {
			searchEdit.setText("");
		}
	}

	public void searchWithInput() {
		TextView searchView = (TextView) findViewById(R.id.mail_contact_search_edit_text);
		AddressBookPagerAdapter adapter = (AddressBookPagerAdapter) viewPager.getAdapter();
		ABTabView tabView = (ABTabView) adapter.getItem(viewPager.getCurrentItem());
		tabView.searchContacts(searchView.getText().toString());
	}

	/**
	 * One selected contact goes straight to messenger with a null session id and closes this
	 * screen. Zero or several selections open the chooser popup instead. The original intent,
	 * which still holds the stream extra, is passed on.
	 */
	public void shareOrChoose() {
		ArrayList selectedContacts = getSelectedContacts();
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (selectedContacts.size() == 1) {
			MessengerManagerActivity.startShareFile(this,
					intent,
					TextUtils.join(",", selectedContacts.toArray()),
					null);
			finish();
		} else {
			showChooserPopup();
			chooserPopup.showDialog();
		}
	}

	public void showChooserPopup() {
		// Builds a new popup on every call, so repeated shares never add extra rows to an old
		// dialog.
		chooserPopup = new CustomPopupDialog(this, this.getString(R.string.share_file_title));
		chooserPopup.addMenuRow(this.getString(R.string.share_file_via_chat),
				R.id.share_file_via_chat,
				R.layout.mail_custom_popup_row,
				null,
				true);
		chooserPopup.addMenuRow(this.getString(R.string.share_file_via_group),
				R.id.share_file_via_group,
				R.layout.mail_custom_popup_row,
				null,
				true);
	}

	public void shareToChat() {
		ArrayList selectedContacts = getSelectedContacts();
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Sends all selected ids joined by commas, with a new session id built from nanoTime and a
		// random UUID, so each group share gets a separate id.
		MessengerManagerActivity.startShareFile(this,
				intent,
				TextUtils.join(",", selectedContacts.toArray()),
				System.nanoTime() + "_" + UUID.randomUUID());
		finish();
	}

	public void prepareShareFiles() {

		selectedContacts = this.getSelectedContacts();
		shareFiles = new ArrayList<String>();

		// append the presence resource of each contact
		for (int i = 0; i < selectedContacts.size(); i++) {
			// Example: contact "a@host" with mobile offline and web online becomes
			// "a@host/dubuWebIMC".
			String contact = selectedContacts.get(i) + "/" + getPresenceStatus(selectedContacts.get(i));
			selectedContacts.set(i, contact);
		}

		Bundle extras = getIntent().getExtras();

		// Extras are read without a null check, so this expects an intent that carries extras,
		// such as the one shareFile builds.
		Object objFile = extras.get(Intent.EXTRA_STREAM);
		String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// For a single Uri, the media DATA path is tried first. If it is blank, the Uri path is
		// used with every "/sdcard" replaced by the external storage root, so "/sdcard/a.jpg"
		// becomes "/storage/emulated/0/a.jpg" when that is the root.
		if (objFile != null && objFile instanceof Uri) {
			String filePath = getFilePathFromUri((Uri) objFile);
			if (!StringUtils.isBlank(filePath)) {
				// A file inside the app's data directory is skipped, and shareFilePath keeps its
				// previous value.
				if (!isAppPrivateFile(filePath)) {
					shareFiles.add(filePath);
					shareFilePath = filePath;
				}
			} else {
				if (!StringUtils.isBlank(((Uri) objFile).getPath())) {
					String filePathStr = ((Uri) objFile).getPath();
					String resolvedPath = filePathStr.replace("/sdcard", sdCardPath);
					if (!isAppPrivateFile(resolvedPath)) {
						shareFiles.add(resolvedPath);
						shareFilePath = resolvedPath;
					}
				}
			}

		} else if (objFile != null && objFile instanceof ArrayList) {
			ArrayList objectFileList = (ArrayList) objFile;
			if (objectFileList != null) {
				for (Object obj : objectFileList) {
					String objPath = getFilePathFromUri((Uri) obj);
					if (objPath != null) {
						if (!isAppPrivateFile(objPath))
							shareFiles.add(objPath);
					} else {
						if (!StringUtils.isBlank(((Uri) obj).getPath())) {
							String resolvedPath = ((Uri) obj).getPath().replace("/sdcard", sdCardPath);
							if (!isAppPrivateFile(resolvedPath))
								shareFiles.add(resolvedPath);
						}
					}
				}
				shareFilePath = TextUtils.join(",", shareFiles.toArray());
			}
		}
		// Binding and receiver registration run whatever the resolution produced, even when
		// shareFiles is empty.
		initMessengerService();
		bindMessengerService();

		statusReceiver = new ShareStatusReceiver(this);
		idReceiver = new ShareIdReceiver(this);
		registerReceiver(statusReceiver, new IntentFilter(SHARE_FILE_STATUS_ACTION));
		registerReceiver(idReceiver, new IntentFilter(SHARE_FILE_ID_ACTION));

	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symlinks, against the canonical
	 * data directory. Adding the separator stops a sibling such as "/data/data/pkg2/f" from
	 * matching "/data/data/pkg". If canonicalization throws, the path counts as private and is
	 * skipped.
	 */
	private boolean isAppPrivateFile(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	public void loadShareFiles() {

		ShareFileDialog shareFileDialog = new ShareFileDialog(this, this);
		shareFileDialog.showSendingDialog();
	}

	public void openMailManager() {
		Intent intent = new Intent(this, MailManagerActivity.class);
		intent.putExtra("autoLogin", false);
		startActivity(intent);
		// Finishing here means back from the mail manager does not return to this screen.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		KeyboardUtils.hideKeyboard(this);
		// In share mode, back does not pop this screen. It starts LoginActivity with CLEAR_TOP and
		// the "exit" extra instead.
		if (isShareFile) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("exit", true);
			startActivity(intent);
		} else
			super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_mail_contact);

			recipientType = getIntent().getIntExtra("type", 1);
			application = (DubuApplication) getApplication();

			// Both services open the same "zalvitec.db".
			contactDatabase = new AddressGroupService(this, null, "zalvitec.db");
			settingsService = new MailSettingsService(this, null, "zalvitec.db");

			personalTab = (RelativeLayout) findViewById(R.id.addressbook_tab_personal);
			companyTab = (RelativeLayout) findViewById(R.id.addressbook_tab_company);
			affiliatedTab = (RelativeLayout) findViewById(R.id.addressbook_tab_affilliated);
			searchEdit = (EditText) findViewById(R.id.mail_contact_search_edit_text);
			// Both tabs start hidden, and setUpView shows each one only when its address book has
			// contacts.
			companyTab.setVisibility(View.GONE);
			affiliatedTab.setVisibility(View.GONE);

			accountInfo = application.getAccountInfo();
			// Must exist before setUpView, which counts contacts through it.
			messengerManager = new RosterDao(this);

			setUpView();
			bindPageListener();
			// The mode flags are read after setUpView, and updateAddButtons has to follow them
			// because it picks the footer button from these flags.
			isForward = getIntent().getBooleanExtra("isForward", false);

			isShareFile = getIntent().getBooleanExtra("share_file", false);

			updateAddButtons();

		} catch (Exception ex) {

			throw new MailException("onCreate", ex);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TextHelper.noOp();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
