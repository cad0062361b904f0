/*
 * Screen for searching mail in one folder, opened through start with the folder as an intent
 * extra. onCreate builds the list and folder services, hands them to a MailSearchListController,
 * builds the sort popup and tab bar, then wires the views to one MailSearchListener. Changing the
 * keyword, the selected tab or the sort mode stores the value and calls refreshSearch, which asks
 * the controller to load results for the current three values. Touch handling collapses the
 * controller's rate list while it is open, and message moves come back through onActivityResult.
 */
package com.zalvitec.mobile.activity.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.control.AutoBreakTabLayout;
import com.zalvitec.mobile.control.CustomPopupDialog;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.mail.action.MailSearchListener;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.service.impl.mail.FolderService;
import com.zalvitec.mobile.service.impl.mail.MailListService;

public class MailSearchActivity extends BaseActivity {
	
	public static boolean searchActive = false;
	
	/**
	 * 邮件调用服务
	 */
	private MailListService mailService;
	/**
	 * 邮件调用服务
	 */
	private FolderService messageService;
	
	/**
	 * 文件夹
	 */
	private FolderInfo folder;
	
	/**
	 * 事件监听
	 */
	private MailSearchListener clickListener;
	
	/**
	 * 逻辑控制
	 */
	private MailSearchListController searchController;
	
	/**
	 * 选中的タブ
	 */
	private int selectedTab = 1;
	
	/**
	 * Sort mode sent to the controller; it starts at 1, the number given to the date row of the
	 * sort popup.
	 */
	private int sortMode = 1;
	
	/**
	 * Starts empty, so a refresh before any typing searches with an empty keyword.
	 */
	private String searchKeyword = "";
	
	/**
	 * タブタイトル
	 */
	private String[] tabTitles;
	
	/**
	 * タブ標識ID
	 */
	private int[] tabIds;
	
	/**
	 * 搜索删除按钮
	 */
	private LinearLayout deleteButton;
	
	/**
	 * 搜索输入框
	 */
	private EditText searchEdit;
	
	/**
	 * 排序菜单
	 */
	private CustomPopupDialog sortPopup;
	
	/**
	 * Tab views keyed by search field number 1 to 5 (from, to, subject, attachment, all), filled
	 * in initViews and read by selectTab.
	 */
	SparseArray<RelativeLayout> tabViews = new SparseArray<RelativeLayout>();
	
	/**
	 * The folder travels as a serializable extra under the key that onCreate reads back.
	 */
	public static void start(Context context, FolderInfo folder) {
		Intent i = new Intent(context, MailSearchActivity.class);
		i.putExtra("folder", folder);
		context.startActivity(i);
	}
	
	/**
	 * Wires the delete button, search field, five tabs and cancel button to clickListener, so it
	 * must run after clickListener exists; the from tab starts selected to match selectedTab = 1.
	 * Failures are only logged.
	 */
	private void initViews() {
		try {
			deleteButton = (LinearLayout) findViewById(R.id.mail_search_delete_btn);
			deleteButton.setOnClickListener(clickListener);
			searchEdit = (EditText) findViewById(R.id.mail_search_edit);
			searchEdit.addTextChangedListener(clickListener);
			searchEdit.setOnTouchListener(clickListener);
			
			RelativeLayout tabFrom = (RelativeLayout) findViewById(R.id.search_tab_from);
			tabFrom.setOnClickListener(clickListener);
			tabFrom.setSelected(true);
			tabViews.put(1, tabFrom);
			RelativeLayout tabTo = (RelativeLayout) findViewById(R.id.search_tab_to);
			tabTo.setOnClickListener(clickListener);
			tabViews.put(2, tabTo);
			RelativeLayout tabSubject = (RelativeLayout) findViewById(R.id.search_tab_subject);
			tabSubject.setOnClickListener(clickListener);
			tabViews.put(3, tabSubject);
			RelativeLayout tabAttachment = (RelativeLayout) findViewById(R.id.search_tab_attachment);
			tabAttachment.setOnClickListener(clickListener);
			tabViews.put(4, tabAttachment);
			RelativeLayout tabAll = (RelativeLayout) findViewById(R.id.search_tab_all);
			tabAll.setOnClickListener(clickListener);
			tabViews.put(5, tabAll);
			
			Button button = (Button) findViewById(R.id.mail_search_cancel_btn);
			button.setOnClickListener(clickListener);
			
		} catch (Exception e) {
			Log.e("Dubu Mail Search", "", e);
		}
		
	}
	
	/**
	 * Moves the selected state from the current tab to the one at index and reruns the search;
	 * picking the tab already selected does nothing. index must be a key in tabViews, 1 to 5.
	 */
	public void selectTab(int index){
		if(selectedTab != index){
			RelativeLayout unselectedItem = tabViews.get(selectedTab);
			unselectedItem.setSelected(false);
			RelativeLayout selectedItem = tabViews.get(index);
			selectedItem.setSelected(true);
			setSelectedTab(index);
		}
		
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
	 */
	public void setDeleteButtonVisible(boolean visible){
		if(visible){
			deleteButton.setVisibility(View.VISIBLE);
		}else{
			deleteButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also reruns the search, but leaves the tab highlight alone; selectTab handles that.
	 */
	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
		refreshSearch();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While the rate list is expanded, a touch outside it collapses the list and is consumed
		// before any child sees it; touches inside pass on normally.
		if (MailListController.rateListExpanded) {
			if (!isPointInView(findViewById(R.id.mail_list_rate_list), (int) event.getRawX(), (int) event.getRawY())) {
				searchController.toggleRateList();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
		refreshSearch();
	}
	
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
		refreshSearch();
	}
	
	@Override
	public void finish() {
		super.finish();
		// releaseResources also runs from onBackPressed and onDestroy, so one closing screen can
		// call it more than once.
		releaseResources();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 both lead to moveMessages with the chosen folder, and the code is passed
		// on unchanged; only an OK result with a folderCheck extra moves anything.
		if (requestCode == 1 || requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				FolderInfo tmpFolder = (FolderInfo) data.getSerializableExtra("folderCheck");
				if (tmpFolder != null) {
					searchController.moveMessages(tmpFolder, requestCode);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		releaseResources();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		searchController.refreshView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			onSetup();
			
			setContentView(R.layout.activity_mail_search);
			setupMenuBar();
			
			// tabTitles and tabIds are parallel arrays in the same order as the tab keys 1 to 5
			// used in initViews.
			tabTitles = new String[]{ getString(R.string.search_tab_from), getString(R.string.search_tab_to),
										getString(R.string.search_tab_subject), getString(R.string.search_tab_attachment),
										getString(R.string.search_tab_all) };
			tabIds = new int[] { R.id.search_tab_from, R.id.search_tab_to, R.id.search_tab_subject, R.id.search_tab_attachment, R.id.search_tab_all };
			
			mailService = new MailListService(this, currentJid, dbName);
			messageService = new FolderService(this, currentJid, dbName);
			folder = (FolderInfo) getIntent().getSerializableExtra("folder");
			searchController = new MailSearchListController(this, getApplicationContext());
			searchController.setMessageService(mailService);
			searchController.setFolderService(messageService);
			searchController.onCreate();
			searchController.setCurrentFolder(folder);
			// Created here, before initViews attaches it to the views.
			clickListener = new MailSearchListener(this);
			
			sortPopup = new CustomPopupDialog(this, R.drawable.search_sort_btn, getResources().getString(R.string.search_context_menu_title_change_align), 1);
			// Rows carry the numbers 1 to 5 and 7 in the order date, sender, subject, unread,
			// star, attached.
			sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_date), R.id.popup_align_date, R.layout.mail_custom_popup_row_check, 1, true);
			sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_from), R.id.popup_align_from, R.layout.mail_custom_popup_row_check, 2, true);
			sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_subject), R.id.popup_align_subject, R.layout.mail_custom_popup_row_check, 3, true);
			sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_unread_mail), R.id.popup_align_unread, R.layout.mail_custom_popup_row_check, 4, true);
			sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_star), R.id.popup_align_star, R.layout.mail_custom_popup_row_check, 5, true);
			sortPopup.addMenuRow(getResources().getString(R.string.search_context_menu_item_attached_mail), R.id.popup_align_attached, R.layout.mail_custom_popup_row_check, 7, true);
			
			// The tab bar is built only when the layout has no tab_container, and goes in as the
			// second child of activity_mail_search; initViews then looks up the tabs by the same
			// ids as in tabIds.
			if (this.findViewById(R.id.tab_container) == null) {
				
				AutoBreakTabLayout tabLayout = new AutoBreakTabLayout(this, tabTitles, tabIds, null, R.id.tab_container,
						R.dimen.detail_large_size, 0, R.drawable.mail_search_tabs_bg, R.color.border_contact_tab, "-1");
				tabLayout.relayout(42);
				LinearLayout linkLayout = (LinearLayout) this.findViewById(R.id.activity_mail_search);
				if (linkLayout != null) {
					linkLayout.addView(tabLayout, 1);
				}
			}
			
			initViews();
			
		} catch (Exception e) {
			// The error is logged and then rethrown wrapped in MailException, so onCreate does not
			// return normally.
			Log.e("Dubu Mail Search", "", e);
			
			throw new MailException("onCreate", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mail_search, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseResources();
	}
	
	/**
	 * Both handled items and any other item return true, so selections never reach the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_align:
				sortPopup.showDialog();
				break;
			case R.id.action_cancel:
				onBackPressed();
				break;
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches no child consumed; an expanded rate list is collapsed and the
		// event consumed.
		if (MailListController.rateListExpanded) {
			searchController.toggleRateList();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	public MailSearchListController getSearchController() {
		return searchController;
	}
	
	public void refreshSearch() {
		// Tab 0 maps to field 5, the all tab. Example: selectedTab 3 with keyword abc and sort 1
		// loads field 3 sorted by 1, while selectedTab 0 searches field 5.
		int searchField = selectedTab;
		if (selectedTab == 0) {
			searchField = 5;
		}
		searchController.loadSearchResults(searchKeyword, searchField, sortMode);
	}
	
	public void clearSearchText() {
		// clickListener is the field's text watcher, so clearing the text is reported to it just
		// like typing.
		searchEdit.setText("");
	}
}
