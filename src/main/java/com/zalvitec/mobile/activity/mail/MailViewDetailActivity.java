/*
 * Shows one mail message in full and lets the user act on it: move through the folder, star it,
 * mark it seen, move or delete it, reply or forward, and open or save attachments. onCreate reads
 * the intent extras and looks the folder up again through FolderService. It then builds a footer
 * that depends on the folder type, wires every view to one MailViewDetailClickListener, and calls
 * loadMessage. loadMessage fetches the detail through MailDetailApi, starts a MailDetailTask when
 * no HTML body is stored, and hands the message to MailDetailBinder on the UI thread. Each change
 * is mirrored into the shared FolderManager cache so the list screen stays in step, and position
 * is kept within 1..totalLocal.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;
import com.zalvitec.mobile.control.AttachmentItemView;
import com.zalvitec.mobile.control.AutoBreakTabLayout;
import com.zalvitec.mobile.control.DubuWebView;
import com.zalvitec.mobile.control.RecipientLayout;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.net.OffsetUtils;
import com.zalvitec.mobile.mail.action.MailDetailTask;
import com.zalvitec.mobile.mail.action.MailViewDetailClickListener;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.api.mail.MailDetailApi;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailDetailServiceImpl;
import com.zalvitec.mobile.service.impl.mail.MailListService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MailViewDetailActivity extends BaseActivity {
	/**
	 * Comes from the "message_uid" extra or from the neighbouring message while navigating, and is
	 * parsed with Long.valueOf into detailParams, so it must hold a number.
	 */
	public String messageUid;
	private SearchInfo searchInfo = null;
	private GestureDetector gestureDetector = null;

	private MailDetailApi messageDetailService;
	private MailListService mailActionService;
	private FolderService folderService;

	private ProgressDialog progressDialog = null;
	private MailViewDetailClickListener clickListener;

	/**
	 * Reset to 0 whenever the footer is rebuilt, and raised by one each time sizeReplyPopup
	 * actually moves the popup.
	 */
	private int popupOffset = 0;
	/**
	 * Static, so every instance of this activity shares it; onCreate resets it to false, and only
	 * toggleReplyPopup flips it.
	 */
	public static boolean replyPopupVisible = false;

	/**
	 * Local database id of the shown message; loadMessage and saveHtmlContent parse it with
	 * Long.valueOf.
	 */
	private String messageId;
	private MailDetailParamInfo detailParams;
	private AccountInfo account;

	FolderInfo currentFolder;
	private RelativeLayout previousButton;
	private RelativeLayout nextButton;
	String folderName;

	/**
	 * 1-based index of the shown message in the folder, kept within
	 * 1..currentFolder.getTotalLocal(); it decides which navigation buttons are enabled.
	 */
	int position;
	/**
	 * Its getFolders() list of MessageInfo is edited in place after star, seen, move and delete
	 * actions, so other screens reading the cache see the change.
	 */
	private FolderManager messageCache;
	/**
	 * Raw list that is read as AttachmentItemView rows; every method here treats null as no
	 * attachments.
	 */
	List attachmentViews;
	public DubuWebView contentView = null;
	private MessageDetailInfo currentMessage;
	/**
	 * At most one body-loading task is kept; loadMessage cancels the previous one before starting
	 * another.
	 */
	private MailDetailTask contentLoader = null;

	/**
	 * Only has work to do when the footer contains a reply button, which is every folder type
	 * except 2.
	 */
	private void bindReplyPopup() {
		RelativeLayout btnReplyFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_reply_btn);
		if (btnReplyFooter != null) {
			LinearLayout pbar = (LinearLayout) findViewById(R.id.ReplyPopup);
			pbar.findViewById(R.id.reply_all_popup).setOnClickListener(
					clickListener);
			pbar.findViewById(R.id.reply_one_popup).setOnClickListener(
					clickListener);
			View top = btnReplyFooter;
			// Posting to the button runs MailDetailRefreshTask later from the view's message
			// queue, not during this call.
			top.post(new MailDetailRefreshTask(this));
		}
	}

	/**
	 * Picks the footer buttons from the folder type. Type 2 gets previous, next and
	 * compose-from-draft with a null source. Type 3 adds send-again to the usual six, giving seven
	 * buttons. Every other type gets previous, next, reply, forward, move and delete with source
	 * "2". With no folder, nothing is built.
	 */
	private void setupFooter() {
		popupOffset = 0;
		if (currentFolder != null) {
			int[] ids = null;
			String[] titles = null;
			String type = "2";
			switch (currentFolder.getType()) {
			case 2:
				ids = new int[] { R.id.mail_view_detail_previous_btn,
						R.id.mail_view_detail_next_btn,
						R.id.mail_view_detail_compose_draft_btn, };
				titles = new String[] {
						getString(R.string.mail_detail_footer_button_prev),
						getString(R.string.mail_detail_footer_button_next),
						getString(R.string.mail_detail_footer_button_compose) };
				type = null;
				break;
			case 3:
				ids = new int[] { R.id.mail_view_detail_previous_btn,
						R.id.mail_view_detail_next_btn,
						R.id.mail_view_detail_reply_btn,
						R.id.mail_view_detail_forward_btn,
						R.id.mail_view_detail_move_to_btn,
						R.id.mail_view_detail_delete_btn,
						R.id.mail_view_detail_send_again_btn };
				titles = new String[] {
						getString(R.string.mail_detail_footer_button_prev),
						getString(R.string.mail_detail_footer_button_next),
						getString(R.string.mail_detail_footer_button_reply),
						getString(R.string.mail_detail_footer_button_forward),
						getString(R.string.mail_detail_footer_button_moveto),
						getString(R.string.mail_detail_footer_button_detele),
						getString(R.string.mail_detail_footer_button_send_again) };
				break;
			default:
				ids = new int[] { R.id.mail_view_detail_previous_btn,
						R.id.mail_view_detail_next_btn,
						R.id.mail_view_detail_reply_btn,
						R.id.mail_view_detail_forward_btn,
						R.id.mail_view_detail_move_to_btn,
						R.id.mail_view_detail_delete_btn };
				titles = new String[] {
						getString(R.string.mail_detail_footer_button_prev),
						getString(R.string.mail_detail_footer_button_next),
						getString(R.string.mail_detail_footer_button_reply),
						getString(R.string.mail_detail_footer_button_forward),
						getString(R.string.mail_detail_footer_button_moveto),
						getString(R.string.mail_detail_footer_button_detele) };
				break;
			}
			addFooterButtons(ids, titles, type);
			bindReplyPopup();
		}
	}

	/**
	 * Each lookup and listener binding runs inside one try, so the first failing view logs the
	 * error and leaves the remaining views unbound.
	 */
	private void initViews() {
		try {
			LinearLayout btnFooterList = (LinearLayout) findViewById(R.id.mail_view_detail_back_list_btn);
			btnFooterList.setOnClickListener(clickListener);

			ImageButton btnFooterCompose = (ImageButton) findViewById(R.id.mail_view_detail_compose_btn);
			btnFooterCompose.setOnClickListener(clickListener);

			ImageButton btnAttExp = (ImageButton) findViewById(R.id.mail_compose_show_hide_att);
			btnAttExp.setOnClickListener(clickListener);

			LinearLayout btnAttHeader = (LinearLayout) findViewById(R.id.mail_view_detail_attachments_header);
			btnAttHeader.setOnClickListener(clickListener);

			ImageButton btnAddrExp = (ImageButton) findViewById(R.id.mail_view_detail_addr_exp_btn);
			btnAddrExp.setOnClickListener(clickListener);

			LinearLayout btnShowAddr = (LinearLayout) findViewById(R.id.detail_from_ctn);
			btnShowAddr.setOnClickListener(clickListener);
			// the sender itself composes to the sender (the click listener's addr_from case)
			findViewById(R.id.mail_view_detail_addr_from).setOnClickListener(clickListener);

			// The footer buttons exist only after setupFooter, which onCreate calls before this
			// method.
			initNavigationButtons();
			float density = this.getDensity();
			ImageView imageStar = (ImageView) findViewById(R.id.mail_view_detail_star_icon);
			imageStar.setClickable(true);
			contentView = (DubuWebView) findViewById(R.id.mail_view_detail_content_txt);
			contentView.applySettings();
			// The recipient text size comes from a base size of 15 adjusted by the user's mail
			// font-size setting; the To and CC rows get this same size, with row kinds 1 and 2.
			int textSize = OffsetUtils
					.adjustIndex(
							15,
							DubuApplication.getInstance()
									.getMailSettings().getFontSize());
			((RecipientLayout) findViewById(R.id.mail_view_detail_to_ctn_1))
					.initialize(60,
							density,
							false,
							com.zalvitec.mobile.messenger.R.layout.recipient_header_1,
							1, clickListener,
							textSize);
			((RecipientLayout) findViewById(R.id.mail_view_detail_cc_ctn_1))
					.initialize(60,
							density,
							false,
							com.zalvitec.mobile.messenger.R.layout.recipient_header_1,
							2, clickListener,
							textSize);

			ImageButton saveAttAll = (ImageButton) findViewById(R.id.mail_view_save_all_att_btn);
			saveAttAll.setOnClickListener(clickListener);

		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Called after the current message has left the local folder. It lowers totalLocal and then
	 * chooses what to show. Example: with 5 messages, removing position 3 leaves a total of 4;
	 * position drops to 2 and showNextMessage raises it back to 3, showing the message that moved
	 * up. Removing position 5 gives 5 == 4 + 1, so the previous message is shown instead. When the
	 * folder becomes empty the activity is left.
	 */
	private void moveAfterRemoval() {
		int i = currentFolder.getTotalLocal();
		currentFolder.setTotalLocal(i - 1);
		if (currentFolder.getTotalLocal() == 0) {
			this.onBackPressed();
		} else {
			if (position == currentFolder.getTotalLocal() + 1) {
				showPreviousMessage();
			} else {
				position--;
				showNextMessage();
			}
		}
	}

	/**
	 * Previous is disabled at position 1 and next at the last position; with a single message both
	 * are disabled.
	 */
	private void updateNavigationState() {
		previousButton.setEnabled(position != 1);
		nextButton.setEnabled(position != currentFolder.getTotalLocal());
	}

	/**
	 * The dialog is created once and reused, so repeated calls only show it again.
	 */
	private void showLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getResources().getString(
					R.string.compose_dialog_attachment_title));
			progressDialog.setMessage(getResources().getString(
					R.string.compose_dialog_attachment_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	private void hideLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * runOnUiThread lets callers on background threads bind the message safely.
	 */
	private void displayMessage(MessageDetailInfo item) {
		runOnUiThread(new MailDetailBinder(this, item, this));
	}

	/**
	 * The local delete runs first and is told whether the device is online; only after it succeeds
	 * is the cache entry removed and the view moved on. The server call follows only when online.
	 */
	private void deleteMessages(List list) {
		boolean result;
		try {
			result = mailActionService.deleteMessages(list, account,
					isNetworkConnected());
			if (result) {
				List<MessageInfo> folderCache = this.messageCache
						.getFolders();
				for (MessageInfo messageInfo : folderCache) {
					if (messageInfo.equals(currentMessage)) {
						// The loop breaks right after remove, so the iterator is never advanced
						// over the changed list and no ConcurrentModificationException is raised.
						folderCache.remove(messageInfo);
						break;
					}
				}

				moveAfterRemoval();

				if (isNetworkConnected())
					mailActionService.deleteMessages(list, account);
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Builds the footer tab bar and pins it to the bottom of the message layout.
	 */
	private void addFooterButtons(int[] actionIds, String[] actionTitles,
			String source) {
		try {
			RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.mail_view_detail_message);
			if (viewGroup != null) {
				// The old footer is removed first, so rebuilding on a configuration change
				// replaces it instead of stacking a second one; the new layout takes the same
				// footer_container id so the next call finds it.
				if (findViewById(R.id.footer_container) != null)
					viewGroup.removeView(findViewById(R.id.footer_container));
				AutoBreakTabLayout compactTabMenu = new AutoBreakTabLayout(this,
						actionTitles, actionIds, source, R.id.footer_container,
						R.dimen.detail_large_size, 0,
						R.drawable.mail_footer_bg_selector,
						R.color.mail_view_detail_attachment, "-1");

				compactTabMenu.relayoutDefault();
				viewGroup.addView(compactTabMenu);
				// After addView the child carries RelativeLayout params, which the cast and the
				// bottom-alignment rule depend on.
				RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) compactTabMenu
						.getLayoutParams();
				lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				compactTabMenu.setLayoutParams(lparams);
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	public MailDetailParamInfo getDetailParams() {
		return detailParams;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageUid() {
		return messageUid;
	}

	/**
	 * The reply button's tag holds the open state: 0 means closed, so the popup is shown with an
	 * up arrow, and 1 means open. (n + 1) % 2 flips it, so 0 becomes 1 and 1 becomes 0. The tag
	 * must already be set, which initNavigationButtons does with 0. If the button is absent, the
	 * static flag is left unchanged.
	 */
	public void toggleReplyPopup() {
		RelativeLayout btnReplyFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_reply_btn);
		if (btnReplyFooter != null) {
			LinearLayout pbar = (LinearLayout) findViewById(R.id.ReplyPopup);
			int currentLevel = Integer.parseInt(btnReplyFooter.getTag()
					.toString());
			if (currentLevel == 0) {
				((ImageView) btnReplyFooter.findViewById(R.id.rate_arrow))
						.setImageResource(R.drawable.rate_arrow_up);
				pbar.setVisibility(View.VISIBLE);
			} else {
				((ImageView) btnReplyFooter.findViewById(R.id.rate_arrow))
						.setImageResource(R.drawable.rate_arrow_down);
				pbar.setVisibility(View.GONE);
			}
			currentLevel = (currentLevel + 1) % 2;
			btnReplyFooter.setTag(currentLevel);
			replyPopupVisible = !replyPopupVisible;
		}
		// Sizing is done every time the popup opens, because the footer layout may have changed
		// since the last time.
		if (replyPopupVisible) {
			sizeReplyPopup();
		}
	}

	/**
	 * The service is created lazily here too, because an attachment can be opened before
	 * loadMessage has run.
	 */
	public void downloadAttachment(AttachmentInfo info) {
		try {
			if (messageDetailService == null) {
				messageDetailService = new MailDetailServiceImpl(this,
						currentJid, dbName);
			}
			messageDetailService.openAttachment(this, info, detailParams);
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * The message is first copied to the target folder locally; on success it leaves the cache,
	 * the view moves on, and the server-side move runs only when online.
	 */
	public void moveToFolder(FolderInfo folder) {
		boolean result;
		try {
			List messages = new ArrayList<MessageInfo>();
			messages.add(currentMessage);
			result = mailActionService.copyMessages(messages, folder, account,
					isNetworkConnected());
			if (result) {
				List<MessageInfo> folderCache = this.messageCache
						.getFolders();
				for (MessageInfo messageInfo : folderCache) {
					if (messageInfo.equals(currentMessage)) {
						folderCache.remove(messageInfo);
						break;
					}
				}

				moveAfterRemoval();

				if (isNetworkConnected())
					mailActionService.moveMessages(messages, folder, account);
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Closes the progress dialog once every row reports downloaded; with an empty list it closes
	 * straight away.
	 */
	public void onItemLoaded(AttachmentItemView itemView) {
		if (attachmentViews != null) {
			boolean shouldClose = true;
			for (AttachmentItemView item : (List<AttachmentItemView>) attachmentViews) {
				if (!item.isDownloaded()) {
					shouldClose = false;
				}
			}
			if (shouldClose) {
				hideLoadingDialog();
			}
		}
	}

	/**
	 * Relies on messageDetailService having been created, which loadMessage does during onCreate.
	 * After the download the attachment list is replaced and the message is bound again so the
	 * rows show the saved state.
	 */
	public void saveAttachments(AttachmentInfo[] attachments) {
		try {
			messageDetailService.downloadAttachments(attachments,
					this.currentMessage);
			currentMessage.setAttachments(Arrays.asList(attachments));
			displayMessage(currentMessage);
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * TYPE is passed straight to the compose screen along with the current folder path; the
	 * options-menu compose item uses 1.
	 */
	public void startCompose(int TYPE) {
		ArrayList collection = new ArrayList<MessageDetailInfo>();
		collection.add(currentMessage);
		MailComposeActivity.start(this, currentFolder.getPath(), collection,
				TYPE);
	}

	/**
	 * While the reply popup is open, a touch outside it closes the popup and is consumed, so the
	 * views underneath never receive it. Other touches also feed the gesture detector for
	 * navigation swipes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (replyPopupVisible
				&& !isPointInView(findViewById(R.id.ReplyPopup),
						(int) ev.getRawX(), (int) ev.getRawY())) {
			toggleReplyPopup();
			return true;
		} else {
			gestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Stores the body both on the in-memory message and through the service, keyed by the local
	 * id. Once a non-blank body is stored, loadMessage no longer starts a MailDetailTask for this
	 * message.
	 */
	public void saveHtmlContent(String htmlContent) {
		this.currentMessage.setHtmlContent(htmlContent);
		messageDetailService.saveHtmlContent(Long.valueOf(messageId),
				htmlContent);
	}

	/**
	 * Opens compose with a message that has only a sender set, an empty folder path and type 4.
	 */
	public void composeToSender(String sender) {
		MessageDetailInfo message = new MessageDetailInfo();
		message.setSenderStr(sender);
		ArrayList<MessageDetailInfo> collection = new ArrayList<MessageDetailInfo>();
		collection.add(message);
		MailComposeActivity.start(this, "", collection, 4);
	}

	/**
	 * Any request code is accepted; a successful result carrying a "folderCheck" folder moves the
	 * current message there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			FolderInfo folderCheck = (FolderInfo) data
					.getSerializableExtra("folderCheck");
			if (folderCheck != null)
				moveToFolder(folderCheck);
		}
	}

	@Override
	public void onBackPressed() {
		// As the task root, the activity simply finishes.
		if (this.isTaskRoot()) {
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The footer is rebuilt for the new width. The order matters: the popup is closed first, then
	 * setupFooter creates new button views, initNavigationButtons points previousButton and
	 * nextButton at them, and only then can the enable state be applied.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (replyPopupVisible) {
			toggleReplyPopup();
		}
		this.setupFooter();
		this.initNavigationButtons();
		this.updateNavigationState();
	}

	/**
	 * The flow is: inflate the layout, check the application, account and folder (finishing if any
	 * is missing), build the footer and views, set up position and detailParams, then load.
	 * Because onResume follows onCreate, loadMessage runs a second time on first start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestNoTitle();
		this.onSetup();
		setContentView(R.layout.mail_view_detail_message);
		// Clears a popup state that may be left over from another instance, because the flag is
		// static.
		replyPopupVisible = false;
		try {
			DubuApplication application = (DubuApplication) getApplication();
			if (application == null) {
				finish();
				return;
			} else {
				account = application.getAccountInfo();
				if (account == null) {
					finish();
					return;
				}
				String userName = account.getUserName();
				String sessionId = account.getSessionId();
				int domainId = account.getDomainId();
				int accountId = account.getAccountId();
				this.clickListener = new MailViewDetailClickListener(this);
				this.folderService = new FolderService(this, currentJid, dbName);
				this.mailActionService = new MailListService(this, currentJid,
						dbName);
				Intent i = getIntent();
				this.messageId = i.getStringExtra("message_id");
				this.messageUid = i.getStringExtra("message_uid");
				folderName = i.getStringExtra("folderName");
				searchInfo = (SearchInfo) i.getSerializableExtra("searchInfo");
				FolderInfo folder = (FolderInfo) (i
						.getSerializableExtra("folderInfo"));
				// The folder from the intent is reloaded by id, so the stored copy and its counts
				// are used rather than the serialized one.
				if (folder != null) {
					folder = folderService.getFolderById(folder.getId(),
							account);
					if (folder != null) {
						currentFolder = folder;
						folderService.loadFolderCounts(currentFolder,
								searchInfo);
					}
				}
				if (folder == null) {
					finish();
					return;
				}
				// Must run before initViews, whose initNavigationButtons looks up the footer
				// buttons this creates.
				this.setupFooter();
				this.initViews();
				position = i.getIntExtra("position", 1);
				updateNavigationState();
				messageCache = FolderManager
						.getInstance(getApplication());

				// Must be built before loadMessage, which writes into detailParams. A missing or
				// non-numeric "message_uid" makes Long.valueOf throw, which surfaces as a
				// MailException.
				detailParams = new MailDetailParamInfo();
				detailParams.setAccountId(accountId);
				detailParams.setDomainId(domainId);
				detailParams.setSessionId(sessionId);
				detailParams.setUserName(userName);
				detailParams.setFolderName(folder.getPath());
				detailParams.setIdMail(Long.valueOf(messageUid));
				gestureDetector = new GestureDetector(new MailDetailScrollListener(
						this));
				this.loadMessage();
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
			throw new MailException("onCreate", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		/* Options menu from XML */
		menuInflater.inflate(R.menu.mail_view_detail, menu);
		return true;
	}

	/**
	 * Every item is reported as handled, including ids not listed here.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.mail_view_detail_menu_compose:
			startCompose(1);
			break;

		case R.id.mail_view_detail_menu_settings:
			intent = new Intent(this, SettingsActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.slide_in_up,
					R.anim.splash_fade_hold);
			break;

		case R.id.mail_view_detail_menu_mailbox:
			this.onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * Reuses this instance for another message. searchInfo is kept from the first intent.
	 * currentMessage is cleared so loadMessage builds a fresh detail object instead of overwriting
	 * the old one's id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			this.messageId = intent.getStringExtra("message_id");
			this.messageUid = intent.getStringExtra("message_uid");
			folderName = intent.getStringExtra("folderName");
			FolderInfo folder = (FolderInfo) (intent
					.getSerializableExtra("folderInfo"));
			if (folder != null) {
				folder = folderService.getFolderById(folder.getId(), account);
				if (folder != null) {
					currentFolder = folder;
					folderService.loadFolderCounts(currentFolder, searchInfo);
				}
			}
			position = intent.getIntExtra("position", 1);
			updateNavigationState();
			detailParams.setFolderName(folder.getPath());
			detailParams.setIdMail(Long.valueOf(messageUid));
			this.currentMessage = null;
			this.loadMessage();
			super.onNewIntent(intent);
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Reloads each time the screen returns to the front, so changes made in compose or other
	 * screens show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.loadMessage();
	}

	/**
	 * Reached only by touches no view consumed; while the popup is open they just close it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (replyPopupVisible) {
			toggleReplyPopup();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Runs after layout, when real sizes are known, to enlarge the star's tap area. Example: a
	 * star hit rect starting at left 200 becomes a rect from 170 to the third row's right edge,
	 * spanning the row's full height. The area is set on the star's parent only when that parent
	 * is a View.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			super.onWindowFocusChanged(hasFocus);
			ImageView imageStar = (ImageView) findViewById(R.id.mail_view_detail_star_icon);
			imageStar.setClickable(true);
			imageStar.setOnClickListener(clickListener);
			Rect delegateRect = new Rect();
			imageStar.getHitRect(delegateRect);
			LinearLayout thirdRow = (LinearLayout) findViewById(R.id.mail_view_detail_third_row);
			delegateRect.right = thirdRow.getRight();
			delegateRect.top = 0;
			delegateRect.bottom = thirdRow.getHeight();
			delegateRect.left -= 30;

			TouchDelegate touchDelegate = new TouchDelegate(delegateRect,
					imageStar);
			if (View.class.isInstance(imageStar.getParent()))
				((View) imageStar.getParent())
						.setTouchDelegate(touchDelegate);
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Places the reply popup under the reply tab with the tab's left edge. Its width is the tab
	 * width unless the "reply all" text plus an indent on each side is wider. Example: tab 120 px,
	 * indent 10, text 130 px gives 150 > 120, so the width is 150 and right margins of 10 are
	 * added. Nothing changes once the popup is already aligned.
	 */
	public void sizeReplyPopup() {
		try {
			RelativeLayout btnReplyFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_reply_btn);
			LinearLayout pbar = (LinearLayout) findViewById(R.id.ReplyPopup);
			int footerTabSize = btnReplyFooter.getWidth();
			int indent = btnReplyFooter.findViewById(R.id.tabMain).getLeft();
			int measured = btnReplyFooter.getLeft();
			int currentFinal = -1;
			if (measured != pbar.getLeft()) {
				TextView textViewAll = (TextView) pbar
						.findViewById(R.id.textViewAll);
				TextView textViewOne = (TextView) pbar
						.findViewById(R.id.textViewOne);
				Paint p = new Paint();
				p.setTextSize(getResources().getDimension(
						R.dimen.detail_large_size));
				LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) textViewAll
						.getLayoutParams();
				lparams.leftMargin = indent;
				lparams = (LinearLayout.LayoutParams) textViewOne.getLayoutParams();
				lparams.leftMargin = indent;
				float factorPixel = (float) Math.round(textViewAll.getPaint()
						.measureText(
								getString(R.string.mail_detail_footer_button_reply_all))
						+ indent * 2);
				if (factorPixel > footerTabSize) {
					currentFinal = Math.round(factorPixel);
					lparams = (LinearLayout.LayoutParams) textViewAll.getLayoutParams();
					lparams.rightMargin = indent;
					lparams = (LinearLayout.LayoutParams) textViewOne.getLayoutParams();
					lparams.rightMargin = indent;
				} else {
					currentFinal = footerTabSize;
				}
				((RelativeLayout.LayoutParams) pbar.getLayoutParams()).leftMargin = measured;
				pbar.getLayoutParams().width = currentFinal;
				popupOffset++;
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Previous and next appear in all three footer layouts, so they are not null-checked. The
	 * other buttons exist only for some folder types.
	 */
	public void initNavigationButtons() {
		previousButton = (RelativeLayout) findViewById(R.id.mail_view_detail_previous_btn);
		previousButton.setOnClickListener(clickListener);
		nextButton = (RelativeLayout) findViewById(R.id.mail_view_detail_next_btn);
		nextButton.setOnClickListener(clickListener);
		RelativeLayout btnReplyFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_reply_btn);
		if (btnReplyFooter != null) {
			btnReplyFooter.setOnClickListener(clickListener);
			// 0 marks the popup as closed for toggleReplyPopup's parse of the tag.
			btnReplyFooter.setTag(0);
		}

		RelativeLayout btnForwardFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_forward_btn);
		if (btnForwardFooter != null) {
			btnForwardFooter.setOnClickListener(clickListener);
		}

		RelativeLayout btnMoveFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_move_to_btn);
		if (btnMoveFooter != null) {
			btnMoveFooter.setOnClickListener(clickListener);
		}
		RelativeLayout btnDeleteFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_delete_btn);
		if (btnDeleteFooter != null) {
			btnDeleteFooter.setOnClickListener(clickListener);
		}

		RelativeLayout btnComposeToDraftFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_compose_draft_btn);
		if (btnComposeToDraftFooter != null) {
			btnComposeToDraftFooter.setOnClickListener(clickListener);
		}
		RelativeLayout btnSendAgainFooter = (RelativeLayout) findViewById(R.id.mail_view_detail_send_again_btn);
		if (btnSendAgainFooter != null) {
			btnSendAgainFooter.setOnClickListener(clickListener);
		}
	}

	/**
	 * getDetail may return a different object, so currentMessage is replaced by its result. An
	 * unseen message is marked seen first. When no HTML body is stored, any earlier loader is
	 * cancelled and a new MailDetailTask fills contentView. The message is bound right away either
	 * way, so the header appears before the body arrives.
	 */
	public void loadMessage() {
		try {
			DubuApplication application;
			if (messageDetailService == null) {
				messageDetailService = new MailDetailServiceImpl(this,
						currentJid, dbName);
			}
			if (currentMessage == null)
				currentMessage = new MessageDetailInfo();
			currentMessage.setId(Long.valueOf(messageId));
			currentMessage = messageDetailService
					.getDetail(currentMessage);
			detailParams.setIdMail(Long.valueOf(messageUid));

			application = (DubuApplication) this.getApplication();
			if (application == null) {
				finish();
				return;
			} else {
				if (!currentMessage.isSeen()) {
					markAsSeen();
				}
				if (StringUtils.isBlank(currentMessage.getHtmlContent())) {
					if (contentLoader != null) {
						contentLoader.cancel(true);
						contentLoader = null;
					}
					contentLoader = new MailDetailTask(this, detailParams,
							contentView, null, 1);
					contentLoader.executeCompat(new String[0]);
				}
				this.displayMessage(currentMessage);
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * The neighbour comes from the service, based on the current message, folder and search
	 * filter. messageId and messageUid must be updated before loadMessage, which reads them. The
	 * buttons are then adjusted: next is re-enabled below the last position, and previous is
	 * disabled at position 1.
	 */
	public void showPreviousMessage() {
		try {
			currentMessage = messageDetailService.loadPreviousDetail(currentMessage,
					currentFolder.getId(), searchInfo);
			messageId = currentMessage.getId().toString();
			messageUid = currentMessage.getUid().toString();
			position--;
			this.loadMessage();
			if (!nextButton.isEnabled()
					&& position < currentFolder.getTotalLocal()) {
				nextButton.setEnabled(true);
			}
			if (position == 1) {
				previousButton.setEnabled(false);
			}
			releaseResources();
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Mirrors showPreviousMessage: position rises by one, previous is re-enabled past 1, and next
	 * is disabled when the last position is reached.
	 */
	public void showNextMessage() {
		try {
			currentMessage = messageDetailService.loadNextDetail(
					currentMessage, currentFolder.getId(), searchInfo);
			messageId = currentMessage.getId().toString();
			messageUid = currentMessage.getUid().toString();
			position++;
			this.loadMessage();
			if (!previousButton.isEnabled() && position > 1) {
				previousButton.setEnabled(true);
			}
			if (position == currentFolder.getTotalLocal()) {
				nextButton.setEnabled(false);
			}
			releaseResources();
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Toggles the To row. The CC row follows it only when the message has a CC value; a blank CC
	 * keeps that row hidden. The expand icon shows collapse while the rows are visible.
	 */
	public void updateAddressVisibility() {
		try {
			int visibility = View.GONE;
			View separatorTo = findViewById(R.id.mail_view_detail_to_separator);
			LinearLayout containerTo = (LinearLayout) findViewById(R.id.mail_view_detail_to_ctn);
			LinearLayout containerCc = (LinearLayout) findViewById(R.id.mail_view_detail_cc_ctn);
			View separatorCc = findViewById(R.id.mail_view_detail_cc_separator);
			visibility = containerTo.getVisibility() != View.VISIBLE ? View.VISIBLE
					: View.GONE;
			separatorTo.setVisibility(visibility);
			containerTo.setVisibility(visibility);
			if (StringUtils.isBlank(currentMessage.getCc())) {
				containerCc.setVisibility(View.GONE);
				separatorCc.setVisibility(View.GONE);
			} else {
				containerCc.setVisibility(visibility);
				separatorCc.setVisibility(visibility);
			}
			ImageButton expandButton = (ImageButton) findViewById(R.id.mail_view_detail_addr_exp_btn);
			if (visibility == View.VISIBLE) {
				expandButton.setBackgroundResource(R.drawable.icon_collapse_normal);
			} else {
				expandButton.setBackgroundResource(R.drawable.icon_expanse_normal);
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * Cycles the star level 0 → 1 → 2 → 0 (for example 2 becomes (2 + 1) % 3 = 0). The icon and
	 * the cached copy change only when the update succeeds. Any exception is dropped without
	 * logging.
	 */
	public void toggleStar() {
		MessageDetailInfo message = currentMessage;
		try {
			if (message != null) {
				int oldFlag = currentMessage.getStar();
				int newFlag = (oldFlag + 1) % 3;
				List messages = new ArrayList<MessageInfo>();
				messages.add(currentMessage);
				boolean result = mailActionService.updateMessageAttributes(
						messages, currentFolder, 1, newFlag,
						1, true, account, isNetworkConnected());
				if (result) {
					currentMessage.setStar(newFlag);
					ImageView imageStar = (ImageView) findViewById(R.id.mail_view_detail_star_icon);
					if (newFlag == 0)
						imageStar.setImageResource(R.drawable.star0);
					else if (newFlag == 1)
						imageStar.setImageResource(R.drawable.star1);
					else if (newFlag == 2)
						imageStar.setImageResource(R.drawable.star2);

					List<MessageInfo> cache = this.messageCache
							.getFolders();
					for (MessageInfo messageInfo : cache) {
						if (messageInfo.equals(currentMessage)) {
							messageInfo.setStar(newFlag);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The seen flag on currentMessage is set only on success. The cached copy is updated whatever
	 * the result, and the unread count only on success. The unread count never drops below zero.
	 */
	public void markAsSeen() {
		try {
			List messages = new ArrayList<MessageInfo>();
			messages.add(currentMessage);
			// The current star value is passed through unchanged, and the device is reported as
			// offline for this update.
			boolean result = mailActionService.updateMessageAttributes(
					messages, currentFolder, 3,
					currentMessage.getStar(), 1, false, account,
					false);
			if (result) {
				currentMessage.setSeen(true);
			}

			List<MessageInfo> cache = this.messageCache.getFolders();
			for (MessageInfo messageInfo : cache) {
				if (messageInfo.equals(currentMessage)) {
					messageInfo.setSeen(true);
					break;
				}
			}

			// The unread count lowered here is the cache's current folder, not currentFolder.
			FolderInfo current = this.messageCache.getCurrentFolder();
			if (result && current != null && current.getNumUnread() > 0) {
				current.setNumUnread(current.getNumUnread() - 1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * In folder type 4 the message is removed locally and, when online, deleted permanently on the
	 * server. In any other folder it goes through deleteMessages. With no folder, nothing happens.
	 */
	public void removeCurrentMessage() {
		boolean result;
		try {
			List messages = new ArrayList<MessageInfo>();
			messages.add(currentMessage);
			if (currentFolder != null) {
				if (currentFolder.getType() == 4) {
					result = mailActionService.removeMessages(messages,
							currentFolder, account, isNetworkConnected());
					if (result) {
						List<MessageInfo> folderCache = this.messageCache
								.getFolders();
						for (MessageInfo messageInfo : folderCache) {
							if (messageInfo.equals(currentMessage)) {
								folderCache.remove(messageInfo);
								break;
							}
						}

						moveAfterRemoval();

						if (isNetworkConnected())
							mailActionService.deleteMessagesPermanently(
									messages, currentFolder, account);
					}
				} else {
					this.deleteMessages(messages);
				}
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e);
		}
	}

	/**
	 * The dialog is shown before the downloads start, so onItemLoaded can close it once the last
	 * row finishes.
	 */
	public void startAttachmentLoading() {
		if (attachmentViews != null) {
			showLoadingDialog();
			for (AttachmentItemView item : (List<AttachmentItemView>) attachmentViews) {
				item.download(true);
			}
		}
	}

	/**
	 * Returns 0 when no attachment rows have been set.
	 */
	public int getAttachmentViewCount() {
		return this.attachmentViews != null ? this.attachmentViews.size() : 0;
	}

	/**
	 * Removes the old attachment rows from the attachment list.
	 */
	public void removeAttachmentViews() {
		((LinearLayout) findViewById(R.id.mail_view_detail_attachments_content)).removeAllViews();
	}
}
