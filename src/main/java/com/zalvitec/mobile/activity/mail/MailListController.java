package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.bizbean.messenger.ConversationInfo;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.control.AutoBreakTabLayout;
import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.action.MailListListener;
import com.zalvitec.mobile.mail.adapter.MailEditListAdapter;
import com.zalvitec.mobile.mail.adapter.MailListAdapter;
import com.zalvitec.mobile.messenger.AppState;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.ConversationNameStore;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailDetailServiceImpl;
import com.zalvitec.mobile.service.impl.mail.MailListService;
import com.zalvitec.mobile.service.impl.mail.MailListSyncTask;
import com.zalvitec.mobile.utils.ToastUtils;
import com.zalvitec.mobile.utils.NetworkUtils;
import com.zalvitec.mobile.utils.BadgeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class MailListController {
	
	protected BaseActivity activity;
	
	protected Context context;
	
	protected MailListAdapter adapter;
	
	private ContentObserver dataObserver; 
	
	ListView mailListView;
	
	protected MailListListener clickListener;
	
	protected LinearLayout loadingLayout;
	
	// folder loading task
	private MailListSyncTask folderLoadTask;
	
	public static CustomPopupDialog optionsPopup;
	
	// whether the rate drop-down list is open
	public static boolean rateListExpanded = false;
	
	public static int MODE_NONE = 0;
	
	public static int MODE_REFRESH = 1;
	
	public static int MODE_LOCAL = 2;
	
	public static int MODE_SEARCH = 3;
	
	public static int MODE_PAGED = 4;
	
	//layout list mode
	public static int LAYOUT_DEFAULT = 0;
	
	public static int LAYOUT_ALT = 1;
	
	protected int selectedCount = 0;
	
	protected Map selectedMessages = new HashMap();
	
	int listMode = MODE_REFRESH;
	
	private boolean allLoaded = false;
	
	private boolean loadingShown = false;
	
	public FolderManager folderCache;
	
	// queue of sorting comparator
	List comparators;
	
	private String recipientEmail = "recipient@mail.example"; //$NON-NLS-1$
	
	private int statusMode = 9;
	
	private int sortMode = 1;
	
	private boolean sortChanged = false;
	
	private TextView titleView;

	private TextView folderNameView;
	
	private TextView folderTotalView;
	
	protected View footerSeparator;
	
	protected LinearLayout footerLayout;
	
	private CheckBox checkAllBox;
	
	private TextView markReadText;
	
	private boolean listCreated = false;
	
	// load more if canLoadMore set up
	private boolean canLoadMore = true;
	
	protected boolean reachedEnd = false;
	
	private UpdateConversationTask refreshTask;

	private ConversationNameStore chatNameStore;

	protected FolderService folderService;

	protected MailListService messageService;
		
	private ChatSessionManager mailSender;
	
	protected MessageInfo selectedMessage;

	protected AccountInfo account;
	
	protected FolderInfo currentFolder;
	
	protected int layoutMode = LAYOUT_DEFAULT;
	
	public static List cachedMessages;
	
	public static int cachedTotalUnread = 0;
	
	private static final String[] STATUS_KEYS = new String[] {
		"status_mode", "status_message"
	};
	
	private CustomAlertDialog deleteDialog;
	
	private MessageInfo pendingDeleteMessage;
	
	private int chatMode = 0;
	
	int totalUnread = 0;
	
	// chat activity handler
	Handler handler = new Handler();
	
	// queue of actions to be executed
	BlockingQueue refreshQueue = new LinkedBlockingQueue();
	
	public MailListController(BaseActivity activity, Context context) {
		
		// Newest first: reverse date order, with reverse uid breaking ties between messages that
		// have the same date. setSortMode may put one more primary comparator in front of these
		// two.
		comparators = new ArrayList(2);
		DateComparator dateComp = new DateComparator();
		comparators.add(new ReverseComparator(dateComp));
		
		UidComparator uidComp = new UidComparator();
		comparators.add(new ReverseComparator(uidComp));
		
		this.activity = activity;
		this.context = context;
		
		// bootstrap the chat naming
		chatNameStore = new ConversationNameStore(context);
		
		account = ((DubuApplication) activity.getApplication()).getAccountInfo();
		
		clickListener = new MailListListener(this);
		
		folderCache = FolderManager.getInstance(activity.getApplication());
		currentFolder = folderCache.getCurrentFolder();
		
		adapter = new MailListAdapter(this, context, activity);
		
		dataObserver = new MailContentObserver(this);
		
		// Descendant URIs are included, so changes to any chat or roster row notify the observer.
		activity.getContentResolver().registerContentObserver(ChatProvider.chatUri, true, dataObserver);
		activity.getContentResolver().registerContentObserver(RosterProvider.rosterUri, true, dataObserver);
		
		// delete dialog listeners
		MailDetailListener listener = new MailDetailListener(this);
		deleteDialog = new CustomAlertDialog(activity, listener);
		
		if (refreshTask != null) {
			refreshTask.stop();
			refreshTask.cancel(true);
			refreshTask = null;
		}
		
		refreshTask = new UpdateConversationTask(this);
		refreshTask.executeCompat((Object[]) new Void[0]);
	}
	
	private ConversationInfo fetchConversation() {
		return activity.loadConversations(account);
	}
	
	private void bindClickListeners() {
		try {
			Button edit = (Button) activity.findViewById(R.id.chat_edit_btn);
			edit.setOnClickListener(clickListener);
			
			ImageButton mailBox = (ImageButton) activity.findViewById(R.id.mail_list_mailbox_btn);
			mailBox.setOnClickListener(clickListener);
			
			ImageButton compose = (ImageButton) activity.findViewById(R.id.mail_list_compose_btn);
			compose.setOnClickListener(clickListener);
			activity.findViewById(R.id.mail_list_search_btn).setOnClickListener(clickListener);
			
			// register list scroller
			mailListView.setOnScrollListener(clickListener);
			
			// register list clicker
			mailListView.setOnItemClickListener(clickListener);
			mailListView.setOnItemLongClickListener(clickListener);
			
			setupActionButtons();
			
			footerLayout.setOnClickListener(clickListener);
		} catch (Exception e) {
			Log.e("Dubu Mail List", "", e);
		}
	}
	
	private void refreshList() {
		clickListener.reset();
	}
	
	private void updateBadgeCount() {
		// set the unread count
		try {
			int limit = 99;
			// The badge always reflects the default folder, not the folder on screen. It is capped
			// at 99, so 150 unread shows as 99. Any failure leaves the badge unchanged without
			// logging.
			long defaultFolder = DubuApplication.getInstance().getMailSettings().getDefaultFolder(); 
			FolderInfo defaultInfo = folderService.getFolderById(Long.valueOf(defaultFolder), account);
			
			if (defaultInfo != null) {
				int totalUnread = defaultInfo.getNumUnread();
				if (totalUnread > 99) {
					totalUnread = limit;
				}

				BadgeUtils.updateBadge(DubuApplication.getInstance(), totalUnread);				
			}
		} catch (Exception ex) {
		}
	}
	
	public void markSpamSelected() {
		List messages = new ArrayList();
		messages.add(selectedMessage);
		if (messageService.markAsSpam(messages, account, isOnline())) {
			adapter.removeMessages(messages);
			
			if (isOnline()) {
				messageService.markAsSpam(messages, account);
			}

			// close the message
			refreshCurrentMessage();			
		}
	}
	
	private boolean isOnline() {
		return NetworkUtils.isNetworkConnected(getActivity());
	}
	
	private void resetSelection() {
		selectedCount = 1;
		selectedMessages = new HashMap();
		showStatusMode(0);
		onListChanged();
	}
	
	private void refreshCurrentMessage() {
		setMessageSelected(selectedMessage, false);
		onListChanged();
	}
	
	private void onListChanged() {
		
	}
	
	// show footer button bar
	@SuppressWarnings("unchecked")
	private void showFooterMenu(int[] ids, String[] values, String type) {
		try {
			LinearLayout mainLayout = null;
			if (activity instanceof MailManagerActivity) {
				mainLayout = (LinearLayout) activity.findViewById(R.id.mail_list_main);
			} else if (activity instanceof MailSearchActivity) {
				mainLayout = (LinearLayout) activity.findViewById(R.id.activity_mail_search);
			}
			
			if (mainLayout == null) {
				return;
			}
			
			// look up if footerLayout already exists
			if (activity.findViewById(R.id.footer_container) != null) {
				mainLayout.removeView(activity.findViewById(R.id.footer_container));
			}
			
			AutoBreakTabLayout tabsLayout = new AutoBreakTabLayout(activity, values, ids, type, R.id.footer_container, R.dimen.detail_large_size, 0, R.drawable.mail_footer_bg_selector, R.color.mail_view_detail_attachment, "-1");
			tabsLayout.relayoutDefault();
			
			// retain the visibility state
			if (footerLayout != null) {
				if (footerLayout.getVisibility() == View.VISIBLE) {
					tabsLayout.setVisibility(View.VISIBLE);
				} else {
					tabsLayout.setVisibility(View.GONE);
				}
			} else {
				tabsLayout.setVisibility(View.GONE);
			}
			
			mainLayout.addView(tabsLayout);
			footerLayout = tabsLayout;
		} catch (Exception e) {
			Log.e("Dubu Mail Detail", "", e); //$NON-NLS-1$
		}
	}
	
	private void removeMessages(List messages) {
		if (messageService.deleteMessages(messages, account, isOnline()) && isOnline()) {
			messageService.deleteMessages(messages, account);
		}
	}
	
	private void updateUnreadCount(List messages, boolean read) {
		try {
			int unread = currentFolder.getNumUnread();
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				MessageInfo message = (MessageInfo) iter.next();
				// Only messages whose seen flag differs from the target state change the count.
				// For example, unread 5, marking three messages read of which two are unseen,
				// gives 3.
				if ((!read && message.isSeen()) || (read && !message.isSeen()) ) {
					// pass read state
					unread = read ? unread - 1 : unread + 1;
				}
			}
			
			currentFolder.setNumUnread(unread);
			// The updated folder is handed to the manager activity. In any other activity the cast
			// fails, and the exception is caught and logged.
			MailManagerActivity manager = (MailManagerActivity) activity;
			manager.addFolder(currentFolder);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	private void sendMessage(String body) {
		mailSender.sendMessage(recipientEmail, body);
	}
	
	private void updateSelectAll(boolean selectAll) {
	}
	
	private void updateFooterState(boolean enabled) {
	}
	
    public Activity getActivity() {
    	return activity;
    }
    
    public void setLayoutMode(int mode) {
    	layoutMode = mode;
    }
    
    public void switchEditMode(String adapterName) {
		 // refresh the list adapter
    	
    	Button editButton = (Button) activity.findViewById(R.id.chat_edit_btn);
    	String text = (String) editButton.getText();
    	
    	// keep the current content for the new adapter
    	List existMessages = adapter.messages;
    	
    	// Edit mode is entered only when the edit adapter is requested and the button still reads
    	// "Edit". Any other call returns to the normal adapter.
    	if (adapterName.equals("MailListEditAdapter") && text.equals(activity.getString(R.string.common_button_edit))) {
    		// toggle edit mode
    		folderNameView.setText(activity.getString(R.string.chatting_edit_title)); 			
			adapter = new MailEditListAdapter(this);

			editButton.setText(activity.getString(R.string.common_button_cancel));
    	} else {
			folderNameView.setText(activity.getString(R.string.chatting_title));
			adapter = new MailListAdapter(this, context, activity);

			editButton.setText(activity.getString(R.string.common_button_edit));
    	}
    	
		adapter.messages = existMessages;
		mailListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
    }
    
    private void setCheckAllState(boolean state) {
    	if (state != checkAllBox.isChecked()) {
    		checkAllBox.setChecked(state);
    	}
    }
    
    private void setMarkReadText(boolean read) {
    	// The text view is looked up once in footerLayout and cached from then on.
    	if (markReadText == null) {
    		View markView = footerLayout.findViewById(R.id.mail_list_mark_read_unread_btn);
    		markReadText = (TextView) markView.findViewById(R.id.textViewTab);
		}
    		
    	// The tag holds the state the button applies next, matching setMessagesSeen: read messages
    	// offer "mark unread" with tag 0, and unread ones offer "mark read" with tag 1.
    	if (read) {
    		markReadText.setText(R.string.common_button_mark_unread);
    		markReadText.setTag(Integer.valueOf(0));
    	} else {
    		markReadText.setText(R.string.common_button_mark_read);
    		markReadText.setTag(Integer.valueOf(1));
    	}
    	
    }
    
    protected void onCreate() {
    	try {
    		// The list starts in local mode only on the first create. Later creates keep whatever
    		// mode was set.
    		if (!listCreated) {
    			setListMode(MODE_LOCAL);
    			listCreated = true;
    		}
    		
    		findViews();
    		
    		onReload();
    	} catch (Exception ex) {
    		Log.e("Dubu Mail List", "", ex);
    		// Failures are logged and rethrown wrapped, so the caller sees them.
    		throw new MailException("onCreate", ex);
    	}
	}
    
    private Comparator createComparator(int mode) {
    	Comparator comp = null;
    	
    	if (mode == 2) {
        	comp = new SenderComparator();
		} else if (mode == 4) {
			comp = new SeenComparator();
		} else if (mode == 3) {
			comp = new SubjectComparator();
		} else if (mode == 7) {
			Comparator attCompKey = new AttachmentComparator();
			comp = new ReverseComparator(attCompKey);
		} else if (mode == 5) {
			comp = new StarComparator();
		}
    	
    	return comp;
    }
    
    protected Comparator getComparator() {
    	return new ChainedComparator(comparators);
    }
    
    public void toggleReadSelected() {
		try {
			List messages = new ArrayList();

			// Flips the current message: 1 marks it read, 0 marks it unread.
			int read = selectedMessage.isSeen() ? 0 : 1;

			messages.add(selectedMessage);
			setMessagesSeen(messages, read);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
    
    public void moveSelected() {
		Intent intent = new Intent(activity, MailBoxMoveToActivity.class);
		activity.startActivityForResult(intent, 2);
	}
    
    public void deleteSelected() {
		try {
			// In a type-5 folder, delete means moving the current message to the folder of type 1.
			if (currentFolder.getType() == 5) {
				FolderInfo targetFolder = folderService.getFolderByType(Integer.valueOf(1), account);
				moveMessages(targetFolder, 2);
			} else {
				markSpamSelected();
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", ex.getMessage(), ex);
		}
	}
    
    public void deleteSelectedMessages() {
		List listToDelete = new ArrayList();
		listToDelete.addAll(selectedMessages.values());
		updateMessages(listToDelete, true);
	}
    
    public void deleteCurrentMessage() {
		List listToDelete = new ArrayList();
		listToDelete.add(selectedMessage);
		updateMessages(listToDelete, false);
	}
    
    public void forwardSelectedMessages() {
		ArrayList forwardMessages = new ArrayList();
		
		MailDetailServiceImpl service = new MailDetailServiceImpl(activity, null, "zalvitec.db");
		// Forwarded messages follow the HashMap's iteration order, not the order on screen.
		for (Iterator iter = selectedMessages.values().iterator(); iter.hasNext();) {
			MessageInfo message = (MessageInfo) iter.next();
			
	    	MessageDetailInfo identity = new MessageDetailInfo();
	    	identity.setId(message.getId());
	    	
			// get the detail for each
			MessageDetailInfo detail = service.getDetail(identity);
			detail.setFolderName(currentFolder.getPath());

			forwardMessages.add(detail);
		}
		
		composeMail(forwardMessages);
	}
	
	public void forwardSelected() {
		MailDetailServiceImpl service = new MailDetailServiceImpl(activity, null, "zalvitec.db");
		
    	MessageDetailInfo identity = new MessageDetailInfo();
    	identity.setId(selectedMessage.getId());
    	
		MessageDetailInfo detail = service.getDetail(identity);
		detail.setFolderName(currentFolder.getPath());

		ArrayList forwardMessages = new ArrayList();
		forwardMessages.add(detail);
		
		composeMail(forwardMessages);
	}
	
	public void onDestroy() {
		
	}
	
	public void disableSearchMode() {
    	MailSearchActivity.searchActive = false;
    }
	
	// open or close the rate drop-down list below the rate button
	public void toggleRateList() {
		try {
			if (activity instanceof MailManagerActivity) {
				ViewGroup group = (ViewGroup) activity.findViewById(R.id.activity_mail_manager);
			} else {
				ViewGroup group = (ViewGroup) activity.findViewById(R.id.activity_mail_search);
			}
			RelativeLayout rateButton = (RelativeLayout) activity.findViewById(R.id.mail_list_rate_btn);
			LinearLayout rateList = (LinearLayout) activity.findViewById(R.id.mail_list_rate_list);
			int width = rateButton.getWidth();
			int left = rateButton.getLeft();
			// align the list with the button
			if (width != 0 && width != rateList.getLayoutParams().width) {
				ViewGroup.LayoutParams layoutParams = rateList.getLayoutParams();
				width += 3;
				layoutParams.width = width;
				((RelativeLayout.LayoutParams) rateList.getLayoutParams()).leftMargin = left;
			}
			ImageView arrow = (ImageView) footerLayout.findViewById(R.id.rate_arrow);
			// The tag is 0 when the list is closed and 1 when it is open, and it starts at 0 in
			// setupActionButtons. (state + 1) % 2 flips it.
			int state = (Integer) rateButton.getTag();
			if (state == 0) {
				rateListExpanded = true;
				rateList.setVisibility(View.VISIBLE);
				arrow.setImageResource(R.drawable.rate_arrow_up);
				rateButton.setTag(Integer.valueOf((state + 1) % 2));
			} else {
				rateListExpanded = false;
				rateList.setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.rate_arrow_down);
				rateButton.setTag(Integer.valueOf((state + 1) % 2));
			}
		} catch (Exception e) {
			Log.e("Dubu Mail List", "", e);
		}
	}
	
	// resorted the messages
	public void sortMessages() {
		try {
			List sortedMessages = new ArrayList();
			for (Iterator iter = adapter.messages.iterator(); iter.hasNext();) {
				MessageInfo message = (MessageInfo) iter.next();
				// Binary insertion sort: a negative result encodes the insertion point as -(point)
				// - 1, so -3 means index 2. A non-negative result means an equal element exists,
				// and the new one goes at that index.
				int position = Collections.binarySearch(sortedMessages, message, getComparator());
				if (position < 0) {
					position = -position - 1;
				}
				sortedMessages.add(position, message);
			}
			
			// The list object is kept and refilled rather than replaced. The clear and refill
			// happen under its monitor, so code locking the same list never sees it empty between
			// the two calls.
			synchronized (adapter.messages) {
				adapter.messages.clear();
				adapter.messages.addAll(sortedMessages);
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void setupFooterButtons() {
		showFooterMenu(new int[] {
			R.id.mail_list_rate_btn, R.id.mail_list_delete_btn, R.id.mail_list_move_to_btn, R.id.mail_list_mark_read_unread_btn, R.id.mail_list_forward_btn
		}, new String[] {
			activity.getString(R.string.common_button_rate), activity.getString(R.string.common_button_delete), activity.getString(R.string.common_button_moveto), activity.getString(R.string.common_button_mark_unread), activity.getString(R.string.mail_detail_footer_button_forward)
		}, "0");
	}
	
	public void deleteChat() {
		if (pendingDeleteMessage.isGroupChat()) {
			activity.getContentResolver().delete(RosterProvider.groupsChatUri, "room_id=?", new String[] {pendingDeleteMessage.getChatKey()});
			activity.getContentResolver().delete(ChatProvider.chatUri, "group_chat=?", new String[] {pendingDeleteMessage.getChatKey()});
		} else {
			activity.getContentResolver().delete(ChatProvider.chatUri, "jid=?", new String[] {pendingDeleteMessage.getMesId()});
		}
		reloadConversation();
	}
	
	public FolderInfo loadFolder(String folderName) {
		FolderInfo result = null;
		try {
			if (!StringUtils.isEmpty(folderName)) {
				FolderInfo info = folderService.getFolderByPath(folderName, account);
				
				if (info != null) {
					// Values are copied into the existing folder object instead of replacing it,
					// so holders of the current reference see the update. Null or empty names
					// return null without any change.
					currentFolder.copyAllValue(info);
					refreshUi();
				} else {
					// reset the current folder
					currentFolder = info;
				}
				result = currentFolder;
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
		
		return result;
	}
	
	public void setSortMode(int sortMode) {
		if (this.sortMode != sortMode) {
			sortChanged = true;
			this.sortMode = sortMode;
			
			// swap key
			if (comparators.size() > 2) {
				comparators.remove(0);
			}
			
			Comparator swapComp = createComparator(sortMode);
			if (swapComp != null) {
				comparators.add(0, swapComp);
			}
			
			setListMode(MODE_LOCAL);
			refreshAll();
		}
	}
	
	public void setRecipientEmail(ContactInfo spinnerOpt) {
		recipientEmail = spinnerOpt.getEmail();
		mailSender.setJid(spinnerOpt.getEmail());
	}
	
	public void setCurrentFolder(FolderInfo folder) {
		currentFolder = folder;
	}
	
	public void loadMessagePage(FolderInfo folder, int start) {
		try {
			clickListener.setPendingRefresh(false);
			// Pages are 20 messages, starting at the given offset, in the current sort mode.
			MessageInfo[] messages = messageService.getMessagesPage(currentFolder.getId(), start, Integer.valueOf(20), sortMode);
			adapter.updateMessagesOnUi(Arrays.asList(messages), false, false);
			
			// reach of list end
			if (currentFolder.getTotalLocal() <= adapter.messages.size()) {
				reachedEnd = true;
				clickListener.setPendingRefresh(true);
			} else {
				reachedEnd = false;
			}
			
			if (!allLoaded) {
				setLoadingShown(false);				
			}
			
			if (sortChanged && isAllLoaded()) {
				sortChanged = false;
				statusMode = 2;
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void confirmDeleteMessage(MessageInfo chatMessage) {
		pendingDeleteMessage = chatMessage;
		
		if (deleteDialog != null) {
			deleteDialog.setContent(activity.getString(R.string.dialog_delete_content));
			deleteDialog.showTitle(activity.getString(R.string.common_button_delete));
			deleteDialog.show();
		}
	}
	
	public void setMessageSelected(MessageInfo message, boolean selected) {
		if (!(message == null)) {
			try {
				if (selected) {
					// The selection is keyed by message id, so selecting the same id twice keeps
					// one entry. Null messages are ignored.
					selectedMessages.put(message.getId(), message);
				} else {
					selectedMessages.remove(message.getId());
				}
			} catch (Exception ex) {
			}
		}
	}
	
	// on database active
	public void updateConversation(ConversationInfo conversation) {
		// Database callbacks may arrive off the UI thread, so the update is posted to it.
		activity.runOnUiThread(new ConversationUnreadRunnable(this, conversation));
	}
	
	// folder service
	public void setFolderService(FolderService folderService) {
		this.folderService = folderService;
	}
	
	public void setMessageService(MailListService messageService) {
		this.messageService = messageService;
	}
	
	public void onDataUpdated(String folderId, List messages, int size) {
		if (adapter.isCurrentFolder(folderId)) {
			// Only updates for the folder on screen are handled. REFRESH goes to the server, PAGED
			// reopens the folder until 150 messages have arrived and then switches to NONE, and
			// LOCAL and SEARCH just reopen the folder. In NONE, nothing is reloaded.
			if (listMode != MODE_LOCAL && listMode != MODE_SEARCH) {
				if (listMode == MODE_REFRESH) {
					fetchFromServer();					
				} else if (listMode == MODE_PAGED) {
					adapter.openFolder(folderId);
					
					if (size >= 150) {
						setListMode(MODE_NONE);
					}
				}
			} else {
				adapter.openFolder(folderId);
			}
			
			if (isCanLoadMore()) {
				showStatusMode(8);
			}
			
			if (folderCache.getCurrentFolder().isDirty()) {
				refreshUi();
			}
		}
	}
	
	public void composeMail(ArrayList MailDetailInfos) {
		if (NetworkUtils.isNetworkConnected(activity)) {
			int nextView = 3;

			// A single message opens view 3 and several open view 8. Without a connection, only an
			// alert is shown.
			if (MailDetailInfos.size() > 1) {
				nextView = 8;
			}
			
			MailComposeActivity.start(activity, currentFolder.getPath(), MailDetailInfos, nextView);
		} else {
			ToastUtils.showToast(activity, activity.getString(R.string.msg_alert_no_connection));
		}
	}
	
	public void deleteMessages(List toBeDelete) {
		if (currentFolder != null) {
			if (currentFolder.getType() == 4) {
				messageService.removeMessages(toBeDelete, currentFolder, account, isOnline());
			} else {
				removeMessages(toBeDelete);					
			}
		}
		
		// Refills from the current size whenever fewer than one page of 20 is left.
		if (adapter.messages.size() < 20) {
			loadMessages(adapter.messages.size());
		}
	}
	
	public void setMessagesSeen(List messages, int state) {
		boolean read = state != 0;
		
		try {
			fetchMessages(messages, 3, 0, state, false);
			
			// update the unread counter for current folder
			updateUnreadCount(messages, read);
			adapter.markSeen(messages, state);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void addMessages(List messages, boolean insert) {
		Log.i("Dubu Mail List", "add messages 1");
		activity.runOnUiThread(new AddMessagesRunnable(this, messages));
	}
	
	public void setAllLoaded(boolean flag) {
		allLoaded = flag;
	}
	
	public boolean isCanLoadMore() {
		return canLoadMore;
	}
	
	public boolean fetchMessages(List messages, int type, int action, int state, boolean restore) {
		return messageService.updateMessageAttributes(messages, currentFolder, type, action, state, restore, account, isOnline());
	}
	
	public FolderInfo getCurrentFolder() {
		return currentFolder;
	}
	
	public void setListMode(int mode) {
		// Local deletion runs first, with the online flag. The server call follows only if that
		// succeeded and the device is online.
		listMode = mode;
	}
	
	public void moveMessages(FolderInfo toFolder, int moveMode) {
		try {
			List messages = new ArrayList();
			// moveMode 1 moves the whole selection and 2 moves only the current message. Any other
			// value moves an empty list.
			if (moveMode == 1) {
				messages.addAll(selectedMessages.values());
			} else if (moveMode == 2) {
				messages.add(selectedMessage);
			}
			
			// Copies locally first and moves on the server only when the copy succeeded and the
			// device is online. The adapter drops the messages whatever the result.
			if (messageService.copyMessages(messages, toFolder, account, isOnline()) && isOnline()) {
				messageService.moveMessages(messages, toFolder, account);
			}
			
			// restore selection
			if (moveMode == 1) {
				resetSelection();
			} else if (moveMode == 2) {
				refreshCurrentMessage();
			}
			
			adapter.removeMessages(messages);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void resetListOnUi(String folderName) {
		activity.runOnUiThread(new ResetListRunnable(this));
	}
	
	public void updateMessages(List messages, boolean fromList) {
		try {
			if (currentFolder != null) {
				if (currentFolder.getType() == 4) {
					// Type-4 folders delete permanently; every other folder goes through the
					// normal delete path.
					if (messageService.removeMessages(messages, currentFolder, account, isOnline()) && isOnline()) {
						messageService.deleteMessagesPermanently(messages, currentFolder, account);
					}
				} else {
					removeMessages(messages);
				}
				
				// reset the selection after delete
				if (fromList) {
					resetSelection();
				} else {
					refreshCurrentMessage();
				}

				adapter.removeMessages(messages);
				
				// The list is refilled when it drops below one page. For example, 20 shown minus 3
				// deleted leaves 17, so loading restarts at offset 17.
				if (adapter.messages.size() < 20) {
					loadMessages(adapter.messages.size());
				}
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void showLoadingDelayed(boolean mode) {
		// Checked on the calling thread, and checked again in setLoadingShown on the UI thread.
		if (loadingShown != mode) {
			activity.runOnUiThread(new ReloadRunnable(this, mode));
		}
	}
	
	public void setLoadingShown(boolean mode) {
    	if (loadingShown != mode) {
    		// The flag is set before the view work, so a repeated call with the same value does
    		// nothing even if the lookup below failed.
    		loadingShown = mode;

    		try {
    			final ImageView imgView = (ImageView) loadingLayout.findViewById(R.id.mail_list_loading_img);
    			imgView.post(new LoadingToggleRunnable(this, imgView, mode));
    		} catch (Exception ex) {
    			Log.e("Dubu Mail List", "", ex);
    		}
    	}
	}
	
	public MailListAdapter getAdapter() {
		return adapter;
	}
	
	public void loadMessages(int start) {
		try {
			if (currentFolder != null) {
				loadMessagePage(currentFolder, start);
			} else {
				setLoadingShown(false);
				
				if (sortChanged && isAllLoaded()) {
					sortChanged = false;
					statusMode = 2;
				}
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	// select all handler
	public void handleSelectAll(int type) {
		switch (type) {
		case 6:
			adapter.selectAll(true);
			break;
		case 7:
			adapter.selectAll(false);
			break;
		default:
			break;
		}
	}
	
	public boolean isAllLoaded() {
		return allLoaded;
	}
    
    public void updateTitleStatus(int statusId) {
    	try {
    		// The title animation is stopped and hidden on every call and started again below only
    		// for statuses 1 and 9.
    		ImageView titleImg = (ImageView) activity.findViewById(R.id.mail_list_loading_img_title);
    		titleImg.setVisibility(View.GONE);
    		AnimationDrawable animation = (AnimationDrawable) titleImg.getBackground();
    		animation.stop();
    		
    		// Status 4 and 5 add or remove one selection, 6 selects every row in the adapter, and
    		// 7 clears the selection.
    		switch (statusId) {
			case 4:
				selectedCount++;
				updateFooterState(isAllSelected());
				break;
			case 5:
				selectedCount--;
				if (!isAllSelected()) {
					updateFooterState(false);
				}
				break;
			case 6:
				selectedCount = adapter.messages.size();
				updateSelectAll(true);
				break;
			case 7:
				selectedCount = 0;
				updateSelectAll(false);
				break;
			default:
				if (!isAllSelected()) {
					updateFooterState(false);
				}
				break;
			}
    		
    		// Only statuses 8, 2 and 1 are remembered in statusMode, which onStop checks.
    		if (statusId == 8 || statusId == 2 || statusId == 1) {
    			statusMode = statusId;
    		}
    		
    		String message = null;
    		// Statuses 1 and 9 show the checking or loading text with the animated title icon.
    		// Every other status shows the selection count, or the user name when nothing is
    		// selected.
    		if (statusId != 1 && statusId != 9) {
		    	if (selectedCount >= 1) {
		    		if (selectedCount == 1) {
		    			message = activity.getResources().getString(R.string.mailbox_status_selected, Integer.valueOf(selectedCount));
		    		} else {
			    		message = activity.getResources().getString(R.string.mailbox_status_multiple_selected, Integer.valueOf(selectedCount));
		    		}
		    		
		    		List srcList = new ArrayList();
					srcList.addAll(selectedMessages.values());
					Iterator iter = srcList.iterator();
					boolean anyRead = false;
					while (iter.hasNext()) {
						MessageInfo message2 = (MessageInfo) iter.next();
						if (message2.isSeen()) {
							anyRead = true;
							break;
						}
					}
					
					setMarkReadText(anyRead);
					
					// show the footer & divider
					footerLayout.setVisibility(View.VISIBLE);
					footerSeparator.setVisibility(View.VISIBLE);
					
				} else {
					message = account.getUserName();
					footerLayout.setVisibility(View.GONE);
					footerSeparator.setVisibility(View.GONE);
				}
			} else {
    			if (statusId == 9) {
    				message = new StringBuilder().append(activity.getResources().getString(R.string.common_text_loading)).append(".").toString(); //$NON-NLS-1$
    			} else {
    				message = activity.getResources().getString(R.string.mailbox_process_checking_for_newmail);
    			}
    			
    			// hide the footer & divider
    			footerLayout.setVisibility(View.GONE);
    			footerSeparator.setVisibility(View.GONE);
    			
    			// update the title icon
    			titleImg.setVisibility(View.VISIBLE);
    			titleImg.post(new MailDetailAnimationRunnable(this, animation));
			}
	    	
	    	titleView.setText(message);
    	} catch (Exception e) {
    		Log.e("Dubu Mail List", "", e); //$NON-NLS-1$
    	}
    }
    
	public void findViews() {
		mailListView = (ListView) activity.findViewById(R.id.mail_list);		
		loadingLayout = (LinearLayout) activity.findViewById(R.id.loading_layout);
		folderNameView = (TextView) activity.findViewById(R.id.mail_list_folder);
		folderTotalView = (TextView) activity.findViewById(R.id.mail_list_folder_total);
		titleView = (TextView) activity.findViewById(R.id.mail_list_title);
		footerSeparator = activity.findViewById(R.id.mail_list_separator_footer);
		footerLayout = (LinearLayout) activity.findViewById(R.id.mail_list_footer);
		checkAllBox = (CheckBox) activity.findViewById(R.id.mail_list_check_all_btn);

		titleView.setText(account.getUserName());
		
		initOptionsMenu();
		
		if (adapter != null) {
			mailListView.setAdapter(adapter);
		}
		
		setupFooterButtons();

		bindClickListeners();
		
		// set the number of unread
		refreshUnreadCount();
	}
	
	public void showStatusMode(int statusId) {
    	try {
    		activity.runOnUiThread(new MailDetailIndexRunnable(this, statusId));
		} catch (Exception e) {
			Log.e("Dubu Mail List", "", e); //$NON-NLS-1$
		}
    	
    }
	
	public void refreshUnreadCount() {
		TextView unreadView = (TextView) activity.findViewById(R.id.chat_msg_unread);
		if (unreadView != null) {
			activity.runOnUiThread(new MailDetailCounterRunnable(this, unreadView));
		}
	}
	
	public void setStar(int state) {
		try {
			List messages = new ArrayList();
			messages.add(selectedMessage);
			// Sends type 1 with the state as the action, then updates the star state in the
			// adapter.
			fetchMessages(messages, 1, state, 0, false);

			adapter.setStarState(messages, state);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void onReload() {
		reloadConversation();
	}
	
	public void updateSelectedMessages(int state) {
		try {
			List messages = new ArrayList();
			messages.addAll(selectedMessages.values());
			// Applies the same type-1 update as setStar to every selected message.
			fetchMessages(messages, 1, state, 0, false);
			adapter.setStarState(messages, state);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void reloadConversation() {
		DubuApplication app = ((DubuApplication) getActivity().getApplication());

		ConversationInfo conversation = fetchConversation();
		totalUnread = conversation.totalUnread;
		
		// clear() empties the previous list object, which is also what cachedMessages pointed to
		// until the assignment below. The adapter and the static cache then share the new
		// conversation list.
		adapter.messages.clear();
		adapter.messages = conversation.messages;

		cachedMessages = conversation.messages;
		cachedTotalUnread = totalUnread;
		
		refreshUnreadCount();
		
		if (app != null) {
			BadgeUtils.updateBadge(app, totalUnread);			
		}
	}
	
	public void updateSelectedSeen(int state) {
		try {
			List messages = new ArrayList();

			messages.addAll(selectedMessages.values());

			setMessagesSeen(messages, state);
			
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				MessageInfo message = (MessageInfo) iter.next();
				((MessageInfo) selectedMessages.get(message.getId())).setSeen(state == 1);
			}
			
			setMarkReadText(state == 1);
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	// show the cached conversation list again
	public void restoreCachedMessages() {
		DubuApplication app = ((DubuApplication) getActivity().getApplication());
		adapter.messages = cachedMessages;
		totalUnread = cachedTotalUnread;
		
		refreshUnreadCount();
		
		if (app != null) {
			BadgeUtils.updateBadge(app, totalUnread);
		}
	}
	
	public void selectMessage(int index) {
		selectedMessage = adapter.getMessage(index);

        if (selectedMessage != null) {
    		String subject = null;
    		if (selectedMessage.isGroupChat()) {
				subject = chatNameStore.getConversationName(selectedMessage.getChatKey());
				// Group chats use their stored name and fall back to the subject when the name is
				// null or empty.
				if (subject == null || subject.length() <= 0) {
					subject = selectedMessage.getSubject();
				}
			} else {
				subject = selectedMessage.getSubject();
			}
    		
    		// optionsPopup is static and only set in initOptionsMenu, so this needs findViews to
    		// have run first.
    		optionsPopup.setDialogTitle(subject);
    		optionsPopup.showDialog();
        }
	}
	
	public void cleanup() {
		activity.getContentResolver().unregisterContentObserver(dataObserver);
		if (refreshTask != null) {
			refreshTask.stop();
        	refreshTask.cancel(true);
        	refreshTask = null;
        }
		
		if (refreshQueue != null) {
			// The queue is nulled after clearing, so requestRefresh becomes a no-op from then on.
			refreshQueue.clear();
			refreshQueue = null;
		}
	}
	
	public void setChatMode(int mode) {
		chatMode = mode;
		
		// Mode 0 maps to app state 1, and every other mode maps to 2.
		if (chatMode == 0) {
			AppState.state = 1;
		} else {
			AppState.state = 2;
		}
	}
    
	public void registerObservers() {
		try {
			activity.getContentResolver().unregisterContentObserver(dataObserver);
			activity.getContentResolver().registerContentObserver(ChatProvider.chatUri, true, dataObserver);
			activity.getContentResolver().registerContentObserver(RosterProvider.rosterUri, true, dataObserver);
		} catch (Exception ex) {
			Log.e("MailListActivity", "registerContentObserver", ex);
		}
	}
	
	public void requestRefresh() {
		try {
			if (refreshQueue != null) {
				refreshQueue.add(Integer.valueOf(1));
			}
		} catch (Exception ex) {
			Log.e("MailListActivity", "", ex);
		}
	}
	
	protected void initOptionsMenu() {
    	optionsPopup = new CustomPopupDialog(activity, -1, "Name", null);
    	optionsPopup.addMenuRow(activity.getString(R.string.acc_option_enter_chatting), R.id.option_1, R.layout.mail_custom_popup_row, null, true);
    	optionsPopup.addMenuRow(activity.getString(R.string.acc_option_rename_chatting), R.id.option_2, R.layout.mail_custom_popup_row, null, true);
    	optionsPopup.addMenuRow(activity.getString(R.string.acc_option_turnon_sound), R.id.option_4, R.layout.mail_custom_popup_row, null, true);
    	optionsPopup.addMenuRow(activity.getString(R.string.acc_option_exit), R.id.option_3, R.layout.mail_custom_popup_row, null, true);
    }
	
	public void setupActionButtons() {
		RelativeLayout deleteButton = (RelativeLayout) activity.findViewById(R.id.mail_list_delete_btn);
		deleteButton.setOnClickListener(clickListener);
		
		RelativeLayout moveToButton = (RelativeLayout) activity.findViewById(R.id.mail_list_move_to_btn);
		moveToButton.setOnClickListener(clickListener);
		
		RelativeLayout markReadButton = (RelativeLayout) activity.findViewById(R.id.mail_list_mark_read_unread_btn);
		markReadButton.setOnClickListener(clickListener);
		
		RelativeLayout rateButton = (RelativeLayout) activity.findViewById(R.id.mail_list_rate_btn);
		rateButton.setTag(Integer.valueOf(0));
		rateButton.setOnClickListener(clickListener);
		
		RelativeLayout forwardButton = (RelativeLayout) activity.findViewById(R.id.mail_list_forward_btn);
		forwardButton.setOnClickListener(clickListener);
	}
	
	public void startFolderLoad() {
		try {
			if (folderLoadTask != null) {
				// Sync resumes from the number of messages the previous task already fetched.
				// Nothing starts while folderLoadTask is null or still running.
				int start = folderLoadTask.getFetchedCount();
				if (folderLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
					// account initiated, load messages
					folderLoadTask = MailListSyncTask.getInstance(getActivity().getApplication());
					
					folderLoadTask.setAccountInfo(account);
					folderLoadTask.setMessageDao(messageService);
					folderLoadTask.setFolderDao(folderService);

					// The sync task receives the start offset and the refresh mode as strings.
					String localFlag = String.valueOf(MODE_REFRESH);
					folderLoadTask.executeCompat((Object[]) new String[] {String.valueOf(start), localFlag});
				}
			}
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	public void sendTestMail() {
		sendMessage("test test"); //$NON-NLS-1$
	}
	
	public void refreshUi() {
		activity.runOnUiThread(new OpenFolderRunnable(this));
	}
	
	public void refreshFolder() {
		try {
			currentFolder = folderCache.getCurrentFolder();
			MailManagerActivity manager = (MailManagerActivity) activity;
			manager.localizeFolderName(currentFolder);

			int unread = 0;
			switch (currentFolder.getType()) {
			case 2:
			case 3:
			case 4:
				unread = currentFolder.getTotal();					
				break;
				
			default:
				unread = currentFolder.getNumUnread();
				break;
			}
			
			// Types 2, 3 and 4 show the folder total instead of the unread count. Counts of 100 or
			// more show as "99+", while 99 shows as "99".
			String unreadText = (unread >= 100) ? "99+" : String.valueOf(unread);
			
			String folderTitle = currentFolder.getName();
			String folderHeader = activity.getString(R.string.mail_list_folder, folderTitle);
			String folderTotal = activity.getString(R.string.mail_list_number_unread, unreadText);
			folderNameView.setText(folderHeader);
			folderTotalView.setText(folderTotal);
			
			// set the unread count
			updateBadgeCount();
		} catch (Exception ex) {
			Log.e("Dubu Mail List", "", ex);
		}
	}
	
	// refresh list and load cached data
	public void refreshAll() {
		refreshList();
		loadMessages(0);
	}
	
	public void fetchFromServer() {
		new SearchTask(this).executeCompat((Object[]) new String[0]);
	}
	
	// load the next page from the cache or start syncing more from the server
	public void loadMoreMessages() {
		int size = adapter.messages.size();
		if (currentFolder != null) {
			// Shows the next page from the local cache when the sync has already fetched more
			// messages than the list holds.
			if (folderLoadTask != null && folderLoadTask.getFetchedCount() > size) {
				loadMessagePage(currentFolder, size);
			}
			
			int finished;
			// Syncs more only while no more than 120 fetched messages are still waiting to be
			// shown. For example, 40 shown and 200 fetched leaves 160 waiting, so no sync starts
			// and the footer check runs instead.
			if (folderLoadTask != null && currentFolder.getTotal() > size && folderLoadTask.getFetchedCount() - size <= 120) {
				startFolderLoad();
				finished = 0;
			} else {
				finished = 1;
			}
			
			if (finished == 1) {
				activity.runOnUiThread(new FooterCheckRunnable(this));
			}
		}
	}
	
	// progressive refresh list
	public void onLoadComplete() {
		getActivity().runOnUiThread(new MailDetailRefreshRunnable(this));
	}
	
	public void onStop() {
		if (isCanLoadMore()) {
			// Loading more is switched off only once. The title changes to status 8 unless it is
			// showing status 1.
			canLoadMore = false;
			
			if (statusMode != 1) {
				updateTitleStatus(8);				
			}
		}
		setAllLoaded(false);
		setLoadingShown(false);
		
		if (mailListView.getFooterViewsCount() > 0) {
		}
	}

	/**
	 * False when nothing is selected, even for an empty list where 0 would equal the row count.
	 */
	public boolean isAllSelected() {
		return (selectedCount > 0 && selectedCount == adapter.getCount());
	}
	
}
