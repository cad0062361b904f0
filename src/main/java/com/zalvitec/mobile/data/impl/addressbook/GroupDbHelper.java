package com.zalvitec.mobile.data.impl.addressbook;

import android.content.Context;

import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.messenger.service.RosterDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Address book reads on top of RosterDao's roster provider queries. The provider itself scopes
 * every query to the signed-in user.
 */
public class GroupDbHelper {
	/** Members listed per page of a group ("show more" loads the next page). */
	private static final int PAGE_SIZE = 10;
	/** Address book types: personal, company, affiliated. */
	private static final int[] AB_TYPES = { 0, 1, 3 };

	private final RosterDao rosterDao;

	public GroupDbHelper(Context context, String userName, String databaseName) {
		rosterDao = new RosterDao(context);
	}

	/**
	 * One page of the group's members from the given offset on, in provider order.
	 */
	public List listGroupMembers(Integer offset, GroupInfo group) {
		List members = rosterDao.loadContacts(group);
		int from = Math.min(offset.intValue(), members.size());
		return new ArrayList(members.subList(from, Math.min(from + PAGE_SIZE, members.size())));
	}

	/**
	 * Contacts of one address book type matching the key; a negative type searches all types.
	 */
	public List searchAddresses(String searchKey, int abType) {
		if (abType >= 0)
			return rosterDao.loadContactsByType(searchKey, abType);
		List contacts = new ArrayList();
		for (int type : AB_TYPES)
			contacts.addAll(rosterDao.loadContactsByType(searchKey, type));
		return contacts;
	}
}
