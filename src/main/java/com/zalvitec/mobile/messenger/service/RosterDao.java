/*
 * Builds the in-memory roster tree by querying RosterProvider URIs through the context's content
 * resolver. loadGroups splits each stored group path on backslashes into GroupInfo nodes, creates
 * any missing ancestor groups and links children to parents by local id. loadGroupCounts fills in
 * each node's total and available counts. loadContacts turns a group's contact rows into
 * ContactInfo objects, and loadContactsByType does the same for search results through
 * toContactInfoByType. findContact maps a single row with toContactInfo. Group queries take the
 * account name from the messenger instance's account info, while count queries take it from the
 * data store.
 */
package com.zalvitec.mobile.messenger.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.mail.provider.AvatarProvider;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.data.RosterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads roster groups and contacts through RosterProvider content URIs. Every query runs through
 * the content resolver of the context passed to the constructor.
 */
public class RosterDao {

	/**
	 * Its content resolver serves every query here; any Context works, not only an Activity.
	 */
	private Context	activity;

	public RosterDao(Context context_a) {
		this.activity = context_a;
	}

	/**
	 * Runs two queries with the same arguments: group path, address book type and account. The
	 * first sets numberChildren from the "total" column of its first row, and the second sets
	 * numberChildrenAvailable. A count stays unchanged when its cursor is empty or has no "total"
	 * column. A null group returns before any query.
	 */
	private void loadGroupCounts(GroupInfo groupInfo_a) {
		if (groupInfo_a == null)
			return;

		String account = DubuMessengerApplication.getDataStore(activity).accountName;
		Cursor countInfo = activity.getContentResolver().query(
				RosterProvider.countGroupsRosterUri,
				null,
				null,
				new String[] { groupInfo_a.getPath(), String.valueOf(groupInfo_a.getAbType()), account },
				null);

		int totalIdx = countInfo.getColumnIndex("total");
		if (countInfo.moveToFirst()) {
			if (totalIdx != -1) {
				groupInfo_a.setNumberChildren(countInfo.getInt(totalIdx));
			}
		}
		countInfo.close();

		countInfo = activity.getContentResolver().query(
				RosterProvider.countGroupsRosterAvailableUri,
				null,
				null,
				new String[] { groupInfo_a.getPath(), String.valueOf(groupInfo_a.getAbType()), account },
				null);

		totalIdx = countInfo.getColumnIndex("total");
		if (countInfo.moveToFirst()) {
			if (totalIdx != -1) {
				groupInfo_a.setNumberChildrenAvailable(countInfo.getInt(totalIdx));
			}
		}
		countInfo.close();
	}
	
	/**
	 * Columns requested by loadContactsByType. status_mode_mobile, status_mode_web and cat_type
	 * are not requested.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { "_id", "jid", "user_personal_name",
		"user_comp_name", "status_mode", "status_message" };
	
	/**
	 * Maps the cursor's current row without moving the cursor. cat_type chooses the name column: 0
	 * reads user_personal_name, any other value reads user_comp_name, and a missing cat_type
	 * counts as 0. A column absent from the cursor leaves its field unset. Any exception is logged
	 * and the method returns null.
	 */
	public ContactInfo toContactInfo(Cursor cursor) {
		ContactInfo contact = new ContactInfo();

		try {
			int abTypeIndex = cursor.getColumnIndex("cat_type");
			int abType = 0;
			if (abTypeIndex != -1) {
				abType = cursor.getInt(abTypeIndex);
			}

			// ADD CONTACT INFO DETAILS FROM DATABASE
			int jidIndex = cursor.getColumnIndex("jid");
			int nameIndex = cursor.getColumnIndex("user_personal_name");
			if (abType != 0) {
				nameIndex = cursor.getColumnIndex("user_comp_name");
			}
			int statusModeIndex = cursor.getColumnIndex("status_mode");
			int statusModeMobileIndex = cursor.getColumnIndex("status_mode_mobile");
			int statusModeWebIndex = cursor.getColumnIndex("status_mode_web");
			int messageIndex = cursor.getColumnIndex("status_message");

			if (jidIndex != -1)
				contact.setEmail(cursor.getString(jidIndex));
			if (nameIndex != -1)
				contact.setName(cursor.getString(nameIndex));
			if (statusModeIndex != -1)
				contact.setStatus(cursor.getInt(statusModeIndex));
			if (statusModeMobileIndex != -1)
				contact.setStatusMobile(cursor.getInt(statusModeMobileIndex));
			if (statusModeWebIndex != -1)
				contact.setStatusWeb(cursor.getInt(statusModeWebIndex));
			if (messageIndex != -1)
				contact.setStatusMsg(cursor.getString(messageIndex));

			// SET ADDRESS BOOK TYPE
			contact.setAbType(abType);

			// SET AVATAR
			contact.setAvatar(AvatarProvider.buildAvatarUri("zalvitec.db", contact.getEmail()).toString());

		} catch (Exception ex) {
			Log.e("Transport cursor to contact", ex.getMessage());
			contact = null;
		}
		return contact;
	}
	
	/**
	 * Same mapping as toContactInfo, except that the caller's abType_a chooses the name column and
	 * no address book type is set on the result.
	 */
	public ContactInfo toContactInfoByType(Cursor cursor, int abType_a) {
		ContactInfo contact = new ContactInfo();

		try {
			// ADD CONTACT INFO DETAILS FROM DATABASE
			int jidIndex = cursor.getColumnIndex("jid");
			int nameIndex = cursor.getColumnIndex("user_personal_name");
			if (abType_a != 0) {
				nameIndex = cursor.getColumnIndex("user_comp_name");
			}
			int statusModeIndex = cursor.getColumnIndex("status_mode");
			int statusModeMobileIndex = cursor.getColumnIndex("status_mode_mobile");
			int statusModeWebIndex = cursor.getColumnIndex("status_mode_web");
			int messageIndex = cursor.getColumnIndex("status_message");
			cursor.getColumnIndex("cat_type");

			if (jidIndex != -1)
				contact.setEmail(cursor.getString(jidIndex));
			if (nameIndex != -1)
				contact.setName(cursor.getString(nameIndex));
			if (statusModeIndex != -1)
				contact.setStatus(cursor.getInt(statusModeIndex));
			if (statusModeMobileIndex != -1)
				contact.setStatusMobile(cursor.getInt(statusModeMobileIndex));
			if (statusModeWebIndex != -1)
				contact.setStatusWeb(cursor.getInt(statusModeWebIndex));
			if (messageIndex != -1)
				contact.setStatusMsg(cursor.getString(messageIndex));

			// SET AVATAR
			contact.setAvatar(AvatarProvider.buildAvatarUri("zalvitec.db", contact.getEmail()).toString());

		} catch (Exception ex) {
			Log.e("Transport cursor to contact", ex.getMessage());
			contact = null;
		}
		return contact;
	}

	/**
	 * Queries roster rows where user is account_a and jid is item_a, and maps only the first
	 * match. Returns null when nothing matches or when any exception occurs; the exception is
	 * logged.
	 */
	public ContactInfo findContact(String account_a, String item_a) {
		try {
			Cursor contactInfo = activity.getContentResolver().query(
					RosterProvider.rosterUri,
					null,
					"user=? and jid=?",
					new String[] { account_a, item_a },
					null);
			if (contactInfo.moveToFirst()) {
				ContactInfo contact = toContactInfo(contactInfo);
				contactInfo.close();
				return contact;
			}
			contactInfo.close();
		}
		catch (Exception ex) {
			Log.e("DAO", ex.getMessage());
		}

		return null;
	}

	/**
	 * Finds the parent of path_a, not path_a itself: everything after the last backslash is
	 * dropped before paths are compared exactly. For example, "A\B\C" looks for a group whose path
	 * is "A\B". A path with no backslash is compared whole. Returns the first match in list order,
	 * or null.
	 */
	public GroupInfo findGroupByPath(List groups_a, String path_a) {
		int startIdx = path_a.lastIndexOf("\\");
		if (startIdx != -1) {
			path_a = path_a.substring(0, startIdx);
		}
		for (Iterator iterator = groups_a.iterator(); iterator.hasNext();) {
			GroupInfo g = (GroupInfo) iterator.next();
			if (g.getPath().equals(path_a)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Returns a flat list of every group of one address book type for the current account, ordered
	 * by group_type then roster_group. Each child is also added to its parent's group list. Ids
	 * come from groupCount, which starts at 1. It rises once when a row's group takes its id, once
	 * per created ancestor, and once more at the end of each row, so ids are unique but have gaps.
	 * Example: a first row "A\B" gets id 1, its created parent "A" gets id 2, and the next row
	 * starts at 4.
	 */
	public List loadGroups(int abType_a) {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		long groupCount = 1;

		String account = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
		Cursor groupsCursor = activity.getContentResolver().query(
				RosterProvider.groupsUri,
				GROUP_PROJECTION,
				"user=? and cat_type=?",
				new String[] { account, String.valueOf(abType_a) },
				"group_type,roster_group");

		int idx = groupsCursor.getColumnIndex("roster_group");

		// Get the group names
		groupsCursor.moveToFirst();
		// On an empty cursor, moveToFirst leaves isAfterLast true, so the method returns an empty
		// list.
		while (!groupsCursor.isAfterLast()) {
			String groupName = groupsCursor.getString(idx);
			String displayName;

			// Split group path on backslashes
			String parts[] = groupName.split(Pattern.quote("\\"));
			int level = parts.length;

			// Get display name
			displayName = parts[parts.length - 1];

			// add group information
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setAbType(abType_a);
			groupInfo.setName(displayName);
			groupInfo.setPath(groupName);

			// Mark the special system groups
			if (abType_a == 0) {
				if ("DMC_66700335719D_System_General".equals(displayName)) {
					groupInfo.setGroupType(2);
				} else if ("DMC_66700335719D_System_Favorites".equals(displayName)) {
					groupInfo.setGroupType(3);
				}
			} else {
				if (displayName.startsWith("DMC_66700335719D_System_Favorites")) {
					groupInfo.setGroupType(2);
				}
			}

			// Load child counts of the group
			loadGroupCounts(groupInfo);

			groupInfo.setServerId(groupCount);
			groupInfo.setLocalId(groupCount);

			// Deep base on "\"
			int deep = parts.length - 1;
			groupInfo.setDeep(deep);
			if (groupInfo.getDeep() > 0)
				groupInfo.setShow(false);

			groupCount++;

			// Get parent Group
			GroupInfo parentGroup = level > 1 ? findGroupByPath(groups, groupName) : null;

			// If parent group not found and level>1, create parent group
			if (level > 1 && parentGroup == null) {
				// Add parent group
				String temp = "", base = "";
				base = parts[0];
				int i = 0;
				while (i < level - 1) {
					if (!"".equals(temp)) {
						temp += "\\";
					}
					temp += parts[i];
					// Appending a child segment makes findGroupByPath look up temp itself.
					parentGroup = findGroupByPath(groups, temp + "\\" + parts[i + 1]);

					// Add parent group path
					if (parentGroup == null) {
						parentGroup = new GroupInfo();
						parentGroup.setAbType(abType_a);
						parentGroup.setName(parts[i]);
						parentGroup.setPath(temp);

						// Mark the special system groups
						if (abType_a != 0 && parts[i].startsWith("DMC_66700335719D_System_Favorites")) {
							parentGroup.setGroupType(2);
						}

						// Get Children available count
						loadGroupCounts(parentGroup);

						parentGroup.setLocalId(groupCount);
						parentGroup.setServerId(groupCount);

						// Deep base on "\"
						deep = i;
						parentGroup.setDeep(deep);
						if (parentGroup.getDeep() > 0)
							parentGroup.setShow(false);
						groupCount++;

						// findGroupByPath drops temp's last segment, so this finds the ancestor
						// one level up. A top-level ancestor gets parent id 0.
						GroupInfo earlierParentGroup = findGroupByPath(groups, temp);
						if (earlierParentGroup != null) {
							parentGroup.setParentId(earlierParentGroup.getLocalId());
							parentGroup.setLocal_parent_id(earlierParentGroup.getLocalId());
							earlierParentGroup.getGroupList().add(parentGroup);
						} else {
							parentGroup.setParentId(0L);
							parentGroup.setLocal_parent_id(0L);
						}

						groups.add(parentGroup);
					}
					i++;
				}
			}

			// A top-level group (level 1) has no parent, and its parent ids are not set here.
			if (parentGroup != null) {
				// Get parent group and add new child
				groupInfo.setParentId(parentGroup.getLocalId());
				groupInfo.setLocal_parent_id(parentGroup.getLocalId());
				parentGroup.getGroupList().add(groupInfo);
			}

			// The group is appended after any ancestors created for it, so those ancestors come
			// before it in the list.
			groups.add(groupInfo);

			groupsCursor.moveToNext();
			groupCount++;
		}

		// close cursor
		groupsCursor.close();

		return groups;
	}

	/**
	 * Loads the contacts of one group, queried by its path and address book type. Type 0 takes
	 * names from user_personal_name and other types from user_comp_name; an empty name falls back
	 * to the jid. Each contact takes the group's depth and local id, keeps the group as its
	 * parent, and is shown only if the group is expanded.
	 */
	public List loadContacts(GroupInfo groupInfo_a) {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();

		Cursor contactInfo = activity.getContentResolver().query(RosterProvider.contactByGroupUri, null, null,
				new String[] { groupInfo_a.getPath(), String.valueOf(groupInfo_a.getAbType()) }, null);
		int jidIdx = contactInfo.getColumnIndex("jid");
		int nameIdx = contactInfo.getColumnIndex("user_personal_name");
		int compNameIdx = contactInfo.getColumnIndex("user_comp_name");
		int statusIdx = contactInfo.getColumnIndex("status_mode");
		int msgIdx = contactInfo.getColumnIndex("status_message");
		int statusMobileIdx = contactInfo.getColumnIndex("status_mode_mobile");
		int statusWebIdx = contactInfo.getColumnIndex("status_mode_web");

		contactInfo.moveToFirst();
		while (!contactInfo.isAfterLast()) {
			String jid = contactInfo.getString(jidIdx);
			// The skipped row must move the cursor before continue; otherwise the loop would
			// revisit the same row forever.
			if (jid != null && jid.equals("nouser@chat.example")) {
				contactInfo.moveToNext();
				continue;
			}

			String name = contactInfo.getString(groupInfo_a.getAbType() == 0 ? nameIdx : compNameIdx);
			if (name == null || name.length() == 0) {
				name = jid;
			}
			int status = contactInfo.getInt(statusIdx);
			int statusMobile = contactInfo.getInt(statusMobileIdx);
			int statusWeb = contactInfo.getInt(statusWebIdx);
			String avatar = AvatarProvider.buildAvatarUri("zalvitec.db", jid).toString();

			ContactInfo contact = new ContactInfo();
			contact.setName(name);
			contact.setEmail(jid);
			contact.setStatus(status);
			contact.setStatusMobile(statusMobile);
			contact.setStatusWeb(statusWeb);
			contact.setStatusMsg(contactInfo.getString(msgIdx));
			contact.setAvatar(avatar);

			// Hide the child by default
			contact.setShow(false);

			// If group has been expand, set this item = show
			if (groupInfo_a.isExpand()) {
				contact.setShow(true);
			}

			// Add deep of group
			contact.setDeep(groupInfo_a.getDeep());

			// parent of contact
			contact.setLocal_parent_id(groupInfo_a.getLocalId());

			// SET PARENT INFO
			contact.setParentInfo(groupInfo_a);

			contacts.add(contact);

			contactInfo.moveToNext();
		}

		// close cursor
		contactInfo.close();
		// The group's own member count, which "show more" pages up to (numberChildren counts
		// everyone under the path, subgroups included).
		groupInfo_a.setNumberChildrenDirective(contacts.size());

		return contacts;
	}

	/**
	 * Search contacts of an address book type by pattern
	 * 
	 * @param pattern_a
	 * @param abType_a
	 * @return
	 */
	public List loadContactsByType(String pattern_a, int abType_a) {
		// Results are sorted by the type's name column, and rows that fail to map are dropped. If
		// the query or iteration throws, the error is logged and the contacts collected so far are
		// returned.
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();

		try {
			Cursor contactInfo = activity.getContentResolver().query(RosterProvider.rosterSearchUri, CONTACT_PROJECTION,
					null, new String[] { pattern_a, String.valueOf(abType_a) },
					abType_a == 0 ? "user_personal_name" : "user_comp_name");

			// Starting before the first row, moveToNext visits each row once and returns false at
			// once on an empty cursor.
			while (contactInfo.moveToNext()) {
				ContactInfo contactInfoItem = toContactInfoByType(contactInfo, abType_a);
				if (contactInfoItem != null) {
					contacts.add(contactInfoItem);
				}
			}
			contactInfo.close();
		}
		catch (Exception ex) {
			Log.e("DAO", ex.getMessage());
		}

		return contacts;
	}
	
	/**
	 * Get the total count for an address book type
	 * @param abType_a
	 * @return
	 */
	public int countContacts(int abType_a) {
		// Reads "total" from the first row of the countGroupsUri query for this type. Returns 0
		// when the cursor is empty or has no "total" column.
		Cursor countInfo = activity.getContentResolver().query(RosterProvider.countGroupsUri, null, null,
				new String[] { String.valueOf(abType_a) }, null);
		
		int totalIdx = countInfo.getColumnIndex("total");
		if (countInfo.moveToFirst()) {
			if(totalIdx != -1) {
				int total = countInfo.getInt(totalIdx);
				countInfo.close();
				return total;
			}
		}
		countInfo.close();
		
		return 0;
	}

	/**
	 * loadGroups reads only roster_group from these columns.
	 */
	private static final String[] GROUP_PROJECTION = { "_id", "roster_group" };

}
