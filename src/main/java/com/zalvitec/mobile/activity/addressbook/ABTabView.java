/*
 * Fragment that shows an address book as one list, in which each group row is followed by its
 * member rows, plus a separate search list. The account, adapters and services come from the
 * application and the AddressBookActivity host. Loading all groups for abType restores each
 * group's expand flag from the contactPref preferences that onGroupSelected writes. Further
 * members are fetched per clicked row through loadMoreContacts and handed to the UI thread by
 * appendContacts. Searches start loading 500 ms after they are requested.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.ContactTabCallback;
import com.zalvitec.mobile.activity.mail.MailBoxListController;
import com.zalvitec.mobile.contactlist.ContactListAdapter;
import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.exception.MailException;
import com.zalvitec.mobile.ui.listener.AddressBookListener;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.RosterDao;
import com.zalvitec.mobile.service.impl.addressbook.AddressGroupService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ABTabView extends Fragment implements ContactTabCallback {

	protected AccountInfo accountInfo;
	protected ListView contactListView;
	protected ListView searchListView;
	protected ContactListAdapter contactAdapter;
	protected ContactListAdapter searchAdapter;
	protected MailBoxListController mailAccountHelper;
	protected LinearLayout loadingLayout;
	protected AddressGroupService contactLoader;
	protected AddressBookListener itemClickListener;
	protected RosterDao contactService;
	/**
	 * Address book type. It selects which groups reloadContacts loads, forms part of every
	 * expand-state key and is passed to searches.
	 */
	protected int abType;
	protected SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an AddressBookActivity, because its database and messenger services are
		// taken by cast. If the application is null, none of these fields are set.
		DubuApplication appContenxt = (DubuApplication) getActivity().getApplication();
		if (appContenxt != null) {
			accountInfo = appContenxt.getAccountInfo();
			contactAdapter = new ContactListAdapter(this);
			searchAdapter = new ContactListAdapter(this);
			mailAccountHelper = new MailBoxListController(getActivity());
			contactLoader = ((AddressBookActivity)getActivity()).getContactDatabase();
			contactService = ((AddressBookActivity)getActivity()).getMessengerManager();
			itemClickListener = new AddressBookListener((AddressBookActivity)getActivity());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (view != null) {
			try {
				super.onViewCreated(view, savedInstanceState);
				// contactListView and searchListView must already be assigned here. Any failure
				// while binding or loading is logged and rethrown as MailException.
				contactListView.setAdapter(contactAdapter);
				searchListView.setAdapter(searchAdapter);
				bindEvents();
				reloadContacts();
			} catch (Exception e) {
				Log.e("Kelvo Mail Contact", "", e);
				throw new MailException("onViewCreated", e);
			}
		}
	}

	private void addGroup(GroupInfo groupInfo) {

		// Members are fetched with 0 as the first argument, while loadMoreContacts passes the row
		// distance instead.
		List contacts = contactLoader.listGroupMembers(0, groupInfo);

		contactAdapter.items.add(groupInfo);

		// A null result leaves the group's contact list as it is and inserts no rows. Otherwise
		// the members go right after the group row: with items [G1, c1, c2], G2 sits at index 3
		// and its members start at index 4.
		if (contacts != null) {
			// clear the list. reload latest contact list.
			groupInfo.getContactList().clear();
			groupInfo.getContactList().addAll(contacts);
			int indexOfGroup = contactAdapter.indexOfInfo(groupInfo);
			// If the group is not found in the adapter, its expand state is not restored.
			if (indexOfGroup == -1)
				return;

			contactAdapter.items.addAll(indexOfGroup + 1, contacts);
		}
		restoreExpandState(groupInfo);

	}

	private void restoreExpandState(GroupInfo groupInfo) {
		if (groupInfo != null) {
			// if saved as expanded in preferences. expand it
			SharedPreferences prefs = getActivity().getSharedPreferences("contactPref", Context.MODE_PRIVATE);
			// The key is abType;path, the same key onGroupSelected writes. A missing key counts as
			// collapsed.
			if (prefs.getBoolean(groupInfo.getAbType() + ";" + groupInfo.getPath(), false)
					&& contactAdapter.findInfo(groupInfo) != null) {

				if (contactAdapter.findInfo(groupInfo).isShow()) {
					// if shown. notify adapter item is updated.
					contactAdapter.updateGroup((GroupInfo) contactAdapter.findInfo(groupInfo), true);

				} else {
					// if invisible. only set this flag
					((GroupInfo) contactAdapter.findInfo(groupInfo)).setExpand(true);

				}
			}

			// if any of its parents is expanded. show it.
			GroupInfo group = contactAdapter.findGroupByPath(groupInfo.getPath());

			// After a group is made visible this way, its own expand flag decides whether
			// updateGroup is called for it as well.
			if (group != null && group.isExpand() && !groupInfo.isShow()) {
				((GroupInfo) contactAdapter.findInfo(groupInfo)).setShow(true);
				if (((GroupInfo) contactAdapter.findInfo(groupInfo)).isExpand()) {
					contactAdapter.updateGroup((GroupInfo) contactAdapter.findInfo(groupInfo), true);
				}

			}
		}
	}

	@Override
	public void onGroupSelected(GroupInfo group) {
		// persist the group's expand state
		prefs = getActivity().getSharedPreferences("contactPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Pairing abType with the path keeps groups that share a path in different address book
		// types apart. commit writes synchronously, so the next reloadContacts reads the new
		// state.
		editor.putBoolean(group.getAbType() + ";" + group.getPath(), group.isExpand());
		editor.commit();

	}

	public void toggleGroup(GroupInfo group, View view, int position) {
		// Only the position is passed on, and the adapter does the toggling.
		contactAdapter.toggleGroup(position);

	}

	@Override
	public void onContactSelected(ContactInfo contact) {
	}

	public void toggleContactCheckbox(ContactInfo contact, View view, int position) {
		// A row without the contact checkbox is left unchanged.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.mail_contact_list_child_row_checkbox);
		if (checkBox != null) {
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	public void loadMoreContacts(BaseInfo item, View view, int position) {
		try {
			GroupInfo parentGroup = item.getParentInfo();
			// Only rows below an existing group row are handled, and other clicks do nothing.
			int indexOfGroup = contactAdapter.indexOfGroup(parentGroup);
			// 下拉框是否存在，Group是否存在
			if ((indexOfGroup >= 0) && (position > indexOfGroup)) {
				GroupInfo currentGroup = (GroupInfo) contactAdapter.getVisibleInfo(indexOfGroup);
				// The first argument is the number of rows between the group and the clicked row:
				// a group at 5 and a click at 9 give 3.
				List moreContacts = contactLoader.listGroupMembers(position - indexOfGroup
						- 1, currentGroup);
				if (moreContacts != null) {
					// 已加载数据的界面
					LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
					// 为加载数据的界面
					if (listLayout != null) {
						// show animation ahead of load
						ImageView imageView = (ImageView) listLayout.findViewById(R.id.mail_list_loading_img);
						AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
						frameAnimation.start();
						// 加载出现的站位符（动画）的显示
						listLayout.setVisibility(View.VISIBLE);
						// The clicked position goes to setRemovePosition, and that row is flagged
						// as loading while its members arrive.
						contactAdapter.setRemovePosition(position);

						contactAdapter.getInfoAt(position).setLoading(true);

					}
					// An empty batch, while fewer contacts are loaded than the group's directive
					// count, goes to the onGroupChildSelected hook with the loaded count. Any
					// other batch is appended.
					if (moreContacts.size() == 0 && currentGroup.getContactList().size() < currentGroup.getNumberChildrenDirective()) {
						onGroupChildSelected(currentGroup, currentGroup.getContactList().size());
					} else
						appendContacts(currentGroup, moreContacts);
				}
			}
		} catch (Exception e) {
			Log.e("Kelvo Mail Contact", "", e);
			throw new MailException("onShowMoreClick", e);
		}
	}

	/**
	 * Hook for derived classes to load more members of the group.
	 * After data loaded, call appendContacts()
	 * 
	 * @param groupInfo
	 * @param position
	 */
	@Override
	public void onGroupChildSelected(GroupInfo groupInfo, int position) {

	}

	public void appendContacts(GroupInfo groupInfo, List contacts) {
		// An empty list is ignored. Whether the adapter was empty is captured now, before the
		// update runs later on the UI thread.
		if (!contacts.isEmpty()) {
			boolean isAdapterEmpty = contactAdapter.items.isEmpty();
			getActivity().runOnUiThread(
					new ContactDataUpdater(this, groupInfo, contacts, isAdapterEmpty));
		}
	}

	public void searchContacts(String searchStr) {

		int int_abType;
		// The loader gets abType as it is at the time of this call.
		int_abType = abType;
		try {

			if (!StringUtils.isBlank(searchStr)) {
				((AddressBookActivity) getActivity()).showHideAddButton(0);
				setLoadingVisible(true);
				searchListView.postDelayed(new ContactListLoader(this, searchStr,
						int_abType), 500);

			} else {
				// Null, empty or whitespace-only input hides the search list and sets the add
				// button from the current selection count.
				searchListView.setVisibility(View.GONE);

				((AddressBookActivity) getActivity()).showHideAddButton(contactAdapter
						.getSelectedCount());

			}

		} catch (Exception e) {
			Log.e("Kelvo Mail Contact", "", e);
			throw new MailException("loadContactListSearch", e);
		}
	}

	public void setLoadingVisible(boolean isLoading) {

		try {

			ImageView imageView = (ImageView) loadingLayout
					.findViewById(R.id.mail_list_loading_img);
			AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
			// The animation is always stopped first. It is started again only when the layout goes
			// from hidden to visible, so a call made while the layout is already visible leaves
			// the animation stopped.
			frameAnimation.stop();

			if (isLoading) {
				// check if the loading imageview is already visible, because of
				// search delay
				if (loadingLayout.getVisibility() != View.VISIBLE) {
					frameAnimation.start();
					loadingLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (loadingLayout.getVisibility() == View.VISIBLE)
					loadingLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Log.e("Kelvo Mail Contact", "", e);
			throw new MailException("showHideLoading", e);
		}

	}

	@Override
	public Activity getHostActivity() {

		return getActivity();
	}

	public ArrayList getCurrentList() {

		// Selected recipients come from the search list while it is visible, and from the main
		// list otherwise.
		ArrayList contacts = searchListView.getVisibility() == View.VISIBLE ? searchAdapter
				.getSelectedRecipients()
				: contactAdapter.getSelectedRecipients();
		return contacts;
	}

	public void bindEvents() {

		try {

			// The listener is created here when onCreate skipped it because the application was
			// null. Both lists share this one listener.
			if (itemClickListener == null) {
				itemClickListener = new AddressBookListener((AddressBookActivity) (getActivity()));
			}
			contactListView.setOnItemClickListener(itemClickListener);
			searchListView.setOnItemClickListener(itemClickListener);

		} catch (Exception e) {
			Log.e("Kelvo Mail Contact", "", e);
			throw new MailException("bindEvent", e);
		}

	}

	public void reloadContacts() {

		// Rows are rebuilt from scratch. Groups load in the order returned, each adds its own rows
		// and expand state, and the adapter is notified once at the end.
		contactAdapter.items.clear();

		List groups = contactService.loadGroups(abType);
		Long start1 = Long.valueOf(1L);
		for (Iterator it = groups.iterator(); it.hasNext();) {

			GroupInfo group = (GroupInfo) it.next();
			addGroup(group);

		}
		contactAdapter.notifyDataSetChanged();

	}

}
