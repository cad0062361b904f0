/*
 * A thin layer over a GroupDbHelper built from the context, user name and database name at
 * construction. Listing group members and searching addresses are passed straight to the helper,
 * and its raw lists are returned.
 */
package com.zalvitec.mobile.service.impl.addressbook;

import android.content.Context;

import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.data.impl.addressbook.GroupDbHelper;

import java.util.List;

public class AddressGroupService {
	private final GroupDbHelper groupDb;

	public AddressGroupService(Context context, String userName, String databaseName) {
		groupDb = new GroupDbHelper(context, userName, databaseName);
	}

	public List listGroupMembers(Integer groupId, GroupInfo group) {
		return groupDb.listGroupMembers(groupId, group);
	}

	public List searchAddresses(String searchKey, int groupId) {
		return groupDb.searchAddresses(searchKey, groupId);
	}
}
