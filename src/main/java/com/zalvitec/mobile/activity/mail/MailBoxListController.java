/*
 * Drives one list view for several screens. On the mail and messenger manager screens it fills a
 * sliding-menu list with address-book groups and their contacts across three tabs; on the move-to,
 * edit and default-folder screens it shows the account's folders instead. bindViews picks the
 * views by host activity type, and a non-null folderAdapter marks a folder screen. Groups load
 * through loadTab, whose contacts GroupLoadTask adds later on the UI thread, or synchronously
 * through reloadGroups, and expand state persists in shared preferences. Folder actions work on
 * selectedFolder and checkedFolders, and folderService must be set through setFolderService first.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.ContactTabCallback;
import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.contactlist.ContactListAdapter;
import com.zalvitec.mobile.contacts.list.ContactAdapter;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MailBoxParamInfo;
import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.data.cache.FolderManager;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.RosterDao;
import com.zalvitec.mobile.net.MenuClickListener;
import com.zalvitec.mobile.mail.action.FolderOperationTask;
import com.zalvitec.mobile.mail.action.MailBoxListener;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.FolderSyncTask;
import com.zalvitec.mobile.utils.ToastUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MailBoxListController implements ContactTabCallback {
    
	/**
	 * Package-visible so GroupLoadTask can post to this activity's UI thread; its concrete type
	 * decides the branches in bindViews and in the folder methods.
	 */
	Activity activity;
    private AccountInfo account;
    
    // Views
    protected LinearLayout loadingLayout;
    /**
     * Set only on the two manager screens in bindViews; selectTab checks it for null before
     * reusing its text as a search.
     */
    protected EditText searchEdit;
    /**
     * The one list view this controller drives; it is pointed at a tab adapter, the search adapter
     * or the folder adapter, and ShowListRunnable toggles its visibility.
     */
    ListView contactList;
    
    // Services
    protected RosterDao contactService;
    private FolderService folderService;
    private FolderManager appDataManager;
    private FolderSyncTask mailSyncService;
    
    // Data
    protected ContactListAdapter[] adapters = new ContactListAdapter[3];
    /**
     * Holds search results for the current tab; swapped into contactList while a search string is
     * present and emptied when the list returns to the tab adapter.
     */
    protected ContactListAdapter searchAdapter;
    private FolderInfo selectedFolder;
    /** The folder list of the folder screens; null where the list shows contacts. */
    private FolderListAdapter folderAdapter;
    /** Folders whose check box is ticked on the edit screen. */
    private final List checkedFolders = new ArrayList();
    
    // Listeners
    private MailBoxListener clickListener;
    
    // Variables
    private long targetId = 1L;
    /**
     * Holds the tab's tag value (0, 1 or 3), not an array index; every adapters and tabViews
     * lookup clamps it with <= 2 ? x : 2, so tab 3 uses slot 2.
     */
    private int currentTab = 0;
    /**
     * Personal, company and affiliated tab views in slots 0 to 2, tagged 0, 1 and 3 in bindViews.
     */
    private View[] tabViews = new View[3];
    /**
     * Lets the first non-empty group load hide the loading layout once; later loads leave it
     * alone.
     */
    private boolean firstLoad = true;
    
    // Dialogs
    private CustomAlertDialog progressDialog;
    
    /**
     * The four contact adapters call back into this controller; the folder adapter is created
     * later in bindViews, on folder screens only.
     */
    public MailBoxListController(Activity act) {
    	activity = act;
    	
        // Get services
        appDataManager = FolderManager.getInstance(activity.getApplication());
        account = ((DubuApplication)act.getApplication()).getAccountInfo();
        contactService = new RosterDao(activity);

        adapters[0] = new ContactAdapter(this);
		adapters[1] = new ContactAdapter(this);
		adapters[2] = new ContactAdapter(this);
		searchAdapter = new ContactAdapter(this);

		clickListener = new MailBoxListener(this);
		EmptyFolderListener emptyListener = new EmptyFolderListener(this);
		// The dialog's confirm runs EmptyFolderListener, which calls emptyFolder on this
		// controller.
		progressDialog = new CustomAlertDialog(act, emptyListener);
	}
	
	@Override
	public Activity getActivity() {
        return activity;
    }

    /**
     * Rebuilds one tab: the groups go in first and are shown at once, then GroupLoadTask adds each
     * group's contacts on the UI thread. tabVal is a tag value, so 3 fills adapters[2] while
     * loadGroups receives the raw 3.
     */
    public void loadTab(final int tabVal) {
        adapters[tabVal <= 2 ? tabVal : 2].items.clear();
        
        // Load groups
        List<GroupInfo> groups = contactService.loadGroups(tabVal);
        Long parentId = 1L;
        for (GroupInfo group: groups) {
            adapters[tabVal <= 2 ? tabVal : 2].items.add(group);
        }
        // The list is told of the change only while one of the two manager screens is resumed.
        if (MailManagerActivity.resumed || MessengerManagerActivity.isResumed) {
            adapters[tabVal <= 2 ? tabVal : 2].notifyDataSetChanged();
        }
        // Read groups asynch
        GroupLoadTask loadTask = new GroupLoadTask(this, tabVal, groups);
        // The groups travel in the constructor, so the execute argument is only a null array.
        loadTask.executeCompat((GroupInfo[]) null);

        // Counts only the groups added above, since contacts arrive later; an empty first load
        // keeps the loading view up.
        if (adapters[tabVal <= 2 ? tabVal : 2].items.size() > 0 && firstLoad) {
            firstLoad = false;
            showLoading(false);
        }
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }
     
    public void selectTab(View v) {
        // The Integer tag set in bindViews becomes the tab value, so v must be one of the three
        // tab views; a view without a tag fails the unboxing.
        int newTab = (int) (Integer) v.getTag();
        if (newTab == currentTab) { return; } // Already on tab, do nothing
        tabViews[currentTab <= 2 ? currentTab : 2].setSelected(false);
        currentTab = newTab;
        tabViews[currentTab <= 2 ? currentTab : 2].setSelected(true);
        // A non-blank search carries over to the new tab instead of showing its groups; e.g.
        // typing a name and then switching to tab 3 searches contacts of type 3.
        if (searchEdit != null && !StringUtils.isBlank(searchEdit.getText().toString())) { 
        	searchContacts(searchEdit.getText().toString());
        } else {
	        // An empty adapter counts as not loaded, so a tab whose groups came back empty is
	        // reloaded on each visit.
	        if (adapters[currentTab <= 2 ? currentTab : 2].items.size() == 0) {
	        	loadTab(currentTab); // Tab has not yet been loaded so do it now
	        }
	        contactList.setAdapter(adapters[currentTab <= 2 ? currentTab : 2]);
        }
    }

    /**
     * Synchronous counterpart of GroupContactsRunnable for the current tab: the group is appended
     * first so indexOfInfo can find it, then its contacts are placed right after it.
     */
    private void insertGroup(GroupInfo group) {
        adapters[currentTab <= 2 ? currentTab : 2].items.add(group);
        List<ContactInfo> contacts = contactService.loadContacts(group);
        if (contacts != null) {
            group.getContactList().clear();
            group.getContactList().addAll(contacts);
            // Insert contacts after group
            int index = adapters[currentTab <= 2 ? currentTab : 2].indexOfInfo(group);
            // Returning here also skips restoreExpandState for this group.
            if (index == -1) {return;}
            adapters[currentTab <= 2 ? currentTab : 2].items.addAll(index+1, contacts);
        }
        // Check stored state for group expanded/collapsed
        restoreExpandState(group);
    }
    
    @Override
    public void onContactSelected(ContactInfo contactInfo) {
    	 ((MailManagerActivity)activity).mailListController.setRecipientEmail(contactInfo);
    }

    /**
     * Saves the group's expand flag under the key abType;path in the slide_contacts preferences,
     * the same key restoreExpandState reads back; commit writes synchronously.
     */
    @Override
    public void onGroupSelected(GroupInfo groupInfo) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("slide_contacts", Context.MODE_PRIVATE).edit();
        editor.putBoolean("" + groupInfo.getAbType() + ";" + groupInfo.getPath(), groupInfo.isExpand());
        editor.commit();
    }

    @Override
    public void onGroupChildSelected(GroupInfo groupInfo, int index) {
    	
    }

    /** Adds the folders to the folder list, or replaces the rows of those already listed. */
    public void onContactsChanged (List contacts) {
    	if (folderAdapter == null) {
    		return;
    	}
    	// Entries must be FolderInfo and are matched by equalsId, so an updated folder keeps its
    	// row; e.g. rows [A, B] and input [B', C] give [A, B', C].
    	for (Object folder : contacts) {
    		int index = indexOfFolder((FolderInfo) folder);
    		if (index < 0) {
    			folderAdapter.folders.add(folder);
    		} else {
    			folderAdapter.folders.set(index, folder);
    		}
    	}
    	folderAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first row whose id matches, or -1; it needs folderAdapter to be
     * set.
     */
    private int indexOfFolder(FolderInfo folder) {
    	for (int i = 0; i < folderAdapter.folders.size(); i++) {
    		if (folder.equalsId((FolderInfo) folderAdapter.folders.get(i))) {
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * A tapped folder: renamed on the edit screen, returned as the default folder, or chosen as
     * the target of a move.
     */
    public void onFolderSelected(FolderInfo folderInfo) {
    	// Kept for isFolderChecked on the move screen and for emptyFolder and onComplete, which
    	// act on this folder.
    	selectedFolder = folderInfo;
    	if (activity instanceof MailBoxEditActivity) {
    		((MailBoxEditActivity) activity).startRenameFolder(folderInfo);
    	} else if (activity instanceof MailBoxDefaultActivity) {
    		((MailBoxDefaultActivity) activity).returnDefaultFolder(folderInfo);
    	} else if (activity instanceof MailBoxMoveToActivity) {
    		((MailBoxMoveToActivity) activity).chooseFolder(folderInfo);
    		// Only the move screen redraws here, so its check mark follows the new choice.
    		folderAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * Removing first keeps a folder listed at most once however often it is ticked, and unticking
     * only removes it; matching relies on FolderInfo.equals.
     */
    public void onFolderChecked(FolderInfo folderInfo, boolean checked) {
    	checkedFolders.remove(folderInfo);
    	if (checked) {
    		checkedFolders.add(folderInfo);
    	}
    }

    /** Ticked on the edit screen, the shown default on the default screen, else the chosen one. */
    boolean isFolderChecked(FolderInfo folderInfo) {
    	if (activity instanceof MailBoxEditActivity) {
    		return checkedFolders.contains(folderInfo);
    	} else if (activity instanceof MailBoxDefaultActivity) {
    		// targetId is 1 until setTargetId is called, and a folder without an id is never
    		// checked here.
    		return folderInfo.getId() != null && folderInfo.getId().longValue() == targetId;
    	}
    	// On the move screen and any other host, compares ids with the last tapped folder.
    	return folderInfo.equalsId(selectedFolder);
    }

    /** Takes the folders out of the folder list. */
    public void onFolderListChanged(List folders) {
    	// Dropping the folder from checkedFolders as well keeps a later delete or empty from
    	// including a folder that is no longer listed. This method expects folderAdapter to be
    	// set, as it is on the folder screens.
    	for (Object folder : folders) {
    		checkedFolders.remove(folder);
    		int index = indexOfFolder((FolderInfo) folder);
    		if (index >= 0) {
    			folderAdapter.folders.remove(index);
    		}
    	}
    	folderAdapter.notifyDataSetChanged();
    }
    
    public void onFolderUpdated(FolderInfo folderInfo) {
    	
    }
    
    public FolderService getFolderService() {
        return folderService;
    }

    /**
     * The only place folderService is assigned; the folder loading and editing methods dereference
     * it, so this must run before them.
     */
    public void setFolderService(FolderService service) {
        this.folderService = service;
    }

    /**
     * isBlank already covers the empty string, so blank or empty input returns to the tab's group
     * list. Searches are limited to the current tab's contact type, and a null result shows an
     * empty list.
     */
    public void searchContacts(String searchString) {
        if (!StringUtils.isBlank(searchString) && !StringUtils.isEmpty(searchString)) {
        	searchAdapter.items.clear();
        	List<ContactInfo> contacts = contactService.loadContactsByType(searchString, currentTab);
        	if (contacts != null) {
        		searchAdapter.items.addAll(contacts);
        	}
        	contactList.setAdapter(searchAdapter);
        } else {
        	showContactList();
        }
    }
    
    private void showContactList() {
		contactList.setAdapter(adapters[currentTab <= 2 ? currentTab : 2]);
		searchAdapter.items.clear();
	}
    
    /**
     * Swaps the loading layout and the list only when the state changes, and does nothing where
     * loadingLayout was not bound. The animation is stopped and a restart is posted even when
     * hiding; errors are logged, not thrown.
     */
    public void showLoading(boolean show) {
		try {
	        if (loadingLayout != null) {
		    	ImageView loadingImg = (ImageView)loadingLayout.findViewById(R.id.folder_list_loading_img);
				AnimationDrawable frameAnimation = (AnimationDrawable)loadingImg.getBackground();
				frameAnimation.stop();
				
				if (show) {
					if (loadingLayout.getVisibility() != View.VISIBLE) {
						loadingLayout.setVisibility(View.VISIBLE);
						contactList.setVisibility(View.GONE);
					}
				} else {
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						contactList.setVisibility(View.VISIBLE);
					}
				}
				// start is queued on the image's message queue rather than called here, so it runs
				// after this method returns.
				loadingImg.post(new LoadingAnimationRunnable(this, frameAnimation));
			}
		} catch (Exception e) {
			Log.e("Dubu Mail List", "", e);
		}
	}

	public Activity getHostActivity() {
	    return activity;
	}
    
    /**
     * Reloads the current tab only when forced or when it has no items. Contacts are loaded inline
     * through insertGroup, unlike the deferred path in loadTab.
     */
    public void reloadGroups(boolean force) {
    	if (force || adapters[currentTab <= 2 ? currentTab : 2].items.size() <= 0) {
			adapters[currentTab <= 2 ? currentTab : 2].items.clear();
		} else {
			return;
		}
		
		List<GroupInfo> groups = contactService.loadGroups(currentTab);
        
        Long parentId = 1L;
        for (GroupInfo group: groups) {
            insertGroup(group);
        }

        if (MailManagerActivity.resumed || MessengerManagerActivity.isResumed) {
            adapters[currentTab <= 2 ? currentTab : 2].notifyDataSetChanged();
        }
        
        if (adapters[currentTab <= 2 ? currentTab : 2].items.size() > 0 && firstLoad) {
        	firstLoad = false;
        	showLoading(false);
        }
	}
    
    /**
     * Works on the current tab's adapter, whichever tab the group came from. If the saved flag is
     * true, it expands the adapter's copy of the group: through updateGroup when that copy is
     * shown, otherwise by setting its expand flag.
     */
    void restoreExpandState(GroupInfo group) {
    	if (group != null) {
	        SharedPreferences prefs = activity.getSharedPreferences("slide_contacts", Context.MODE_PRIVATE);
	        // A missing key reads as false, so groups never toggled are left as they are.
	        if (prefs.getBoolean("" + group.getAbType() + ";" + group.getPath(), false)) {
	        	if (adapters[currentTab <= 2 ? currentTab : 2].findInfo(group) != null) {
	        		if (adapters[currentTab <= 2 ? currentTab : 2].findInfo(group).isShow()) {
	        			adapters[currentTab <= 2 ? currentTab : 2].updateGroup((GroupInfo)adapters[currentTab <= 2 ? currentTab : 2].findInfo(group), true);
	        		} else {
	        			((GroupInfo)adapters[currentTab <= 2 ? currentTab : 2].findInfo(group)).setExpand(true);
	        		}
	        	}
	        }
	        
	        // If findGroupByPath returns an expanded group for this path and this group is hidden,
	        // the adapter's copy is shown and, when expanded, refreshed through updateGroup.
	        GroupInfo parentInfo = adapters[currentTab <= 2 ? currentTab : 2].findGroupByPath(group.getPath());
	        if  (parentInfo != null && parentInfo.isExpand() && !group.isShow()) {
	        	((GroupInfo)adapters[currentTab <= 2 ? currentTab : 2].findInfo(group)).setShow(true);
	        	if (((GroupInfo)adapters[currentTab <= 2 ? currentTab : 2].findInfo(group)).isExpand()) {
		        	adapters[currentTab <= 2 ? currentTab : 2].updateGroup((GroupInfo)adapters[currentTab <= 2 ? currentTab : 2].findInfo(group), true);
	        	}
	        }
    	}
    }
    
    public EditText getSearchEdit() {
    	return searchEdit;
    }
    
    // Custom methods
    public void onCreate() {
        // Views must be bound before showLoading, which reads loadingLayout and contactList;
        // failures are logged and rethrown as MailException.
        try {
        	bindViews();
        	showLoading(true);
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("onCreate", e);
		}
	}
    
    /**
     * contactList is first looked up on the activity, then replaced from the sliding menu on the
     * two manager screens; the folder screens use their own list ids. Folder screens end with
     * folderAdapter as the list's adapter, and other screens with the current tab adapter.
     */
    public void bindViews() {
		contactList = (ListView)activity.findViewById(R.id.menu_slide_contact_list);
		
		if (activity instanceof MailManagerActivity || activity instanceof MessengerManagerActivity) {
			contactList.setSmoothScrollbarEnabled(false);
			contactList.setFastScrollEnabled(false);
			MenuClickListener menuClickListener;
			SlidingMenu slidingMenu;
			if (activity instanceof MailManagerActivity) {
	            slidingMenu = ((MailManagerActivity)activity).getSlidingMenu();
	            menuClickListener = new MenuClickListener((MailManagerActivity)activity);
	        } else {
	            slidingMenu = ((MessengerManagerActivity)activity).getSlidingMenu();
	            menuClickListener = new MenuClickListener((MessengerManagerActivity)activity);
	        }
			contactList = (ListView)slidingMenu.findViewById(R.id.menu_slide_contact_list);
	    	
			slidingMenu.findViewById(R.id.mail_box_settings).setOnClickListener(clickListener);
	    	slidingMenu.findViewById(R.id.contact_search_delete_btn).setOnClickListener(clickListener);
            slidingMenu.findViewById(R.id.menubar_arrow).setOnClickListener(clickListener);
            
            LinearLayout menuItems = (LinearLayout)slidingMenu.findViewById(R.id.actionBarListApps);
            // j advances only on children with the menubar item id, so the nth such child gets
            // menuItemIds[n] whatever other views sit between them.
            for (int i = 0, j = 0; i < menuItems.getChildCount(); i++) {
            	if (menuItems.getChildAt(i).getId() == R.id.popup_menubar_item) {
            		menuItems.getChildAt(i).setTag(BaseActivity.menuItemIds[j++]);
            		menuItems.getChildAt(i).setOnClickListener(menuClickListener);
            	}
            }
            
			loadingLayout = (LinearLayout)slidingMenu.findViewById(R.id.folder_loading_layout); //!< Loading layout
			searchEdit = (EditText)slidingMenu.findViewById(R.id.contact_search_edit);
			// The same listener receives search text changes as well as clicks and scrolls.
			searchEdit.addTextChangedListener(clickListener);
		} else if (activity instanceof MailBoxMoveToActivity) {
			contactList = (ListView)activity.findViewById(R.id.mail_box_move_to_folder_list); //!< View Activity
			
			activity.findViewById(R.id.mail_box_move_to_btn).setOnClickListener(clickListener);
			activity.findViewById(R.id.mail_box_move_to_prev_btn).setOnClickListener(clickListener);
		} else if (activity instanceof MailBoxEditActivity) {
			contactList = (ListView)activity.findViewById(R.id.mail_box_edit_folder_list); //!< View Activity
			
			activity.findViewById(R.id.mail_box_edit_add_btn).setOnClickListener(clickListener); //!< Add Button
			activity.findViewById(R.id.mail_box_edit_prev_btn).setOnClickListener(clickListener); //!< Back Button
			activity.findViewById(R.id.mail_box_edit_delete_btn).setOnClickListener(clickListener); //!< Delete Button
			activity.findViewById(R.id.mail_box_edit_empty_btn).setOnClickListener(clickListener); //!< Empty Button
		} else if (activity instanceof MailBoxDefaultActivity) {
			contactList = (ListView)activity.findViewById(R.id.mail_box_default_folder_list); //!< View Activity
			
			activity.findViewById(R.id.mail_box_default_prev_btn).setOnClickListener(clickListener);
		} else if (activity instanceof AddressBookActivity) {
        }
					
		contactList.setOnScrollListener(clickListener);
		contactList.setOnItemClickListener(clickListener);
		contactList.setAdapter(adapters[currentTab <= 2 ? currentTab : 2]);
		if (activity instanceof MailBoxMoveToActivity || activity instanceof MailBoxEditActivity
				|| activity instanceof MailBoxDefaultActivity) {
			// Creating folderAdapter here is what marks a folder screen; onContactsChanged and
			// updateFolderView do nothing while it is null.
			folderAdapter = new FolderListAdapter(this, clickListener);
			contactList.setAdapter(folderAdapter);
		}
		
		tabViews[0] = activity.findViewById(R.id.addressbook_tab_personal);
		tabViews[0].setTag(0);
		tabViews[0].setOnClickListener(clickListener);
		// Runs before slots 1 and 2 are filled, so on a first bind it needs currentTab to be 0,
		// its initial value.
		tabViews[currentTab <= 2 ? currentTab : 2].setSelected(true);
		tabViews[1] = activity.findViewById(R.id.addressbook_tab_company);
		int tabInt = 1;
		tabViews[1].setTag(tabInt);
		tabViews[1].setOnClickListener(clickListener);
		tabViews[2] = activity.findViewById(R.id.addressbook_tab_affilliated);
		// The third tab is tagged 3, not 2; the clamp in the lookups maps it back to slot 2.
		tabInt = 3;
		tabViews[2].setTag(tabInt);
		tabViews[2].setOnClickListener(clickListener);
	}
    
    // Custom methods
    /**
     * Initial loading of the mail box
     */
    public void loadMailBox() {
    	
    	// Local folders are read and shown before the sync task starts; any failure is logged and
    	// rethrown as MailException.
    	try {
    		loadFoldersLocal();
			syncMail();
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("loadMailBox", e);
		}
		
	}
    
    public void loadFolderListForEdit() {
    	try {
			// Merges the folder tree into the current rows rather than replacing them.
			onContactsChanged(folderService.getFolderTree(account));
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("loadFolderListForEdit", e);
		}
	}
    
    public void loadFolderDefaultList() {
    	try {
    		// Same merge as above, fed from getFolderNames.
    		onContactsChanged(folderService.getFolderNames(account));
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("loadFolderDefaultList", e);
		}
    }

	public void loadFoldersLocal() {
		
    	try {
    		
			List<FolderInfo> newFolderList = folderService.getFolders(account);
			// With fewer than 5 local folders, or none, the main mail screen keeps the loading
			// view; e.g. 3 folders show loading and 5 show the list. Other hosts skip both
			// branches.
			if (newFolderList == null || newFolderList.size() < 5) {
				if (activity instanceof MailManagerActivity) {
					showLoading(true);
				}
			} else {
				if (activity instanceof MailManagerActivity) {
					showList();
				}
			}
			
			// Runs whatever the count, rebuilding the list on folder screens.
			updateFolderView();
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("loadFoldersLocal", e);
		}
	}

	public void syncMail() {
		
    	// The shared task comes from getInstance and runs with an empty argument array; a null
    	// instance means no sync is started.
    	mailSyncService = FolderSyncTask.getInstance(activity.getApplication());
    	
    	if (mailSyncService != null)
    		mailSyncService.executeCompat((Object[]) new String[0]);
		
	}
	
	/**
	 * Any host that is not the mail manager is cast to the messenger manager.
	 */
	public void openMailMenu() {
		if (activity instanceof MailManagerActivity) {
        	((MailManagerActivity)activity).openSettings();
		} else {
        	((MessengerManagerActivity)activity).openSettings();
		}
	}
	
	/**
	 * Requires the move-to screen as host; the cast fails elsewhere.
	 */
	public void moveToFolder() {
		
    	((MailBoxMoveToActivity)activity).returnChosenFolder();
		
	}

	public void goBack() {
		activity.onBackPressed();
	}
	
	/**
	 * Looks up the account's folder of type 9 and passes it to the edit screen's add-folder flow;
	 * the host must be the edit screen.
	 */
	public void editDefaultFolder() {
		
		FolderInfo inboxFolder = folderService.getFolderByType(Integer.valueOf(9), account);
		
		((MailBoxEditActivity)activity).startAddFolder(inboxFolder);

	}

	/**
	 * Closes the progress dialog; on success it moves only selectedFolder to trash, on failure it
	 * shows a toast, and exceptions become MailException.
	 */
	public void onComplete(boolean result) {
		try {
			progressDialog.dismiss();
			
			if (result) {
				List<FolderInfo> foldersToDelete = new ArrayList<FolderInfo>();				
				foldersToDelete.add(selectedFolder);
				
				folderService.moveToTrash(foldersToDelete, account);
			} else {
				ToastUtils.showToast(activity, "Operation failed");
			}
			
		} catch (Exception err) {
			Log.e("Dubu Mail Box", "", err);
			throw new MailException("onComplete", err);
		}
		
	}
	
	/** The edit screen's delete button: asks to delete the ticked folders. */
	public void onDialogCancel() {
		((MailBoxEditActivity) activity).confirmOperation(1, new ArrayList(checkedFolders));
	}

	/** The edit screen's empty button: asks to empty the ticked folders. */
	public void onDialogDismiss() {
		((MailBoxEditActivity) activity).confirmOperation(2, new ArrayList(checkedFolders));
	}
	
	/** Lists the account's local folders on a folder screen. */
	private void updateFolderView() {
		// Clearing first makes this a full rebuild, so folders gone from storage disappear;
		// onContactsChanged alone would only add or replace rows.
		if (folderAdapter != null) {
			folderAdapter.folders.clear();
			onContactsChanged(folderService.getFolders(account));
		}
	}
	
	/**
	 * Tabs 1 and 3 are shown only while they have contacts. Hiding the tab in use switches to the
	 * personal tab through selectTab, and visibility is changed only when it differs.
	 */
	public void updateTabVisibility() {
		// Show AddressBook Tabs - Only if not empty
        boolean nonEmptyCompanyAb = contactService.countContacts(1) > 0 ? true : false;
        boolean nonEmptyAffilliatedAb = contactService.countContacts(3) > 0 ? true : false;
        View companyLayout = activity.findViewById(R.id.addressbook_tab_company);
	    if (!nonEmptyCompanyAb) {
	    	if (companyLayout.getVisibility() == View.VISIBLE) {
				companyLayout.setVisibility(View.GONE);
	    		if (currentTab == 1) {
					selectTab(activity.findViewById(R.id.addressbook_tab_personal));
	    		}
			}
	    } else {
	    	if (companyLayout.getVisibility() == View.GONE) {
	    		companyLayout.setVisibility(View.VISIBLE);
	    	}
	    }
	    View affiliatedLayout = activity.findViewById(R.id.addressbook_tab_affilliated);
	    if (!nonEmptyAffilliatedAb) {
	    	if (affiliatedLayout.getVisibility() == View.VISIBLE) {
				affiliatedLayout.setVisibility(View.GONE);
				if (currentTab == 3) {
					selectTab(activity.findViewById(R.id.addressbook_tab_personal));
				}
			}
	    } else {
	    	if (affiliatedLayout.getVisibility() == View.GONE) {
				affiliatedLayout.setVisibility(View.VISIBLE);
			}
	    }
	}

	/**
	 * Does nothing without a selected folder. Builds a one-folder request with action emptyfolder:
	 * a folder of type 4 fills the trash fields with the trash flag set, any other type fills the
	 * general list fields. FolderOperationTask runs the request.
	 */
	public void emptyFolder() {
    	try {
			if (selectedFolder != null) {
				MailBoxParamInfo param = new MailBoxParamInfo();
				param.setAccountId(account.getAccountId());
				param.setDomainId(account.getDomainId());
				param.setSessionId(account.getSessionId());
				param.setUserName(account.getUserName());
				
				List<String> namesList = new ArrayList<String>();
				List<String> idsList = new ArrayList<String>();
				List<String> typesList = new ArrayList<String>();
				
				namesList.add(selectedFolder.getPath());
				idsList.add(selectedFolder.getFolderId().toString());
				typesList.add("" + selectedFolder.getType());
				
				param.setAction("emptyfolder");
				if (selectedFolder.getType() == 4) {
					param.setNameTrash(namesList);
					param.setIdTrash(idsList);
					param.setTypeTrash(typesList);
					param.setTrash(true);
				} else {
					param.setNameList(namesList);
					param.setIdList(idsList);
					param.setTypeFolders(typesList);
			    }
				new FolderOperationTask(activity, null, param).executeCompat(new String[0]);
			}
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("onDialogOkButton", e);
		}
		
	}
	
	/**
	 * Whatever changed, the folder view is rebuilt from local storage, which also reapplies the
	 * switch between the loading view and the list.
	 */
	public void addOrUpdateOrDelete(List<FolderInfo> foldersModified, boolean toDelete) {
		try {
			loadFoldersLocal();
		} catch (Exception e) {
			Log.e("Dubu Mail Box", "", e);
			throw new MailException("addOrUpdateOrDelete", e);
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from a background thread.
	 */
	public void showList() {
		
		activity.runOnUiThread(new ShowListRunnable(this));
		
	}
	
	/**
	 * Flips the sliding menu's app list between shown and hidden and swaps the arrow image to
	 * match; the host must be one of the two manager screens.
	 */
	public void toggleMenu() {
		SlidingMenu slidingMenu;
		if (activity instanceof MailManagerActivity) {
            slidingMenu = ((MailManagerActivity)activity).getSlidingMenu();
        } else {
            slidingMenu = ((MessengerManagerActivity)activity).getSlidingMenu();
        }
		
		if (slidingMenu.findViewById(R.id.actionBarListApps).getVisibility() == View.GONE) {
			((ImageView)slidingMenu.findViewById(R.id.menubar_arrow_img)).setImageResource(R.drawable.top_arrowup);
			slidingMenu.findViewById(R.id.actionBarListApps).setVisibility(View.VISIBLE);
		} else {
			((ImageView)slidingMenu.findViewById(R.id.menubar_arrow_img)).setImageResource(R.drawable.top_arrowdown);
			slidingMenu.findViewById(R.id.actionBarListApps).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Always collapses, whatever the current state.
	 */
	public void collapseMenu() {
		SlidingMenu slidingMenu;
		if (activity instanceof MailManagerActivity) {
            slidingMenu = ((MailManagerActivity)activity).getSlidingMenu();
		} else {
	        slidingMenu = ((MessengerManagerActivity)activity).getSlidingMenu();
        }
		((ImageView)slidingMenu.findViewById(R.id.menubar_arrow_img)).setImageResource(R.drawable.top_arrowdown);
		slidingMenu.findViewById(R.id.actionBarListApps).setVisibility(View.GONE);
	}
}
