/*
 * Serves roster contacts, contact groups, group chats and profiles through a ContentProvider
 * backed by the SQLite helper created in onCreate. Every call matches its URI against the static
 * UriMatcher table and branches to a hand-built raw query, a lookup-then-write upsert, or a
 * SQLiteQueryBuilder query. Each insert branch first looks for an existing row by its natural key
 * (user and jid, group name and category, group and contact, room id, mail) and reuses or updates
 * it instead of adding another. Most writes end in scheduleNotify, which throttles change
 * notifications so that bursts of edits produce fewer callbacks. The current user, read from the
 * application data store, scopes most roster and group lookups.
 */
package com.zalvitec.mobile.messenger.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.model.PresenceMode;

import org.apache.commons.lang.StringUtils;

public class RosterProvider extends ContentProvider {

	static void logError(String descr) {
	}

	private static final UriMatcher uriMatcher;
	/**
	 * Every URI here uses the same authority, which must equal the authority string registered in
	 * the static UriMatcher block, or its path will never match.
	 */
	public static final Uri rosterUri = Uri
			.parse("content://com.zalvitec.mobile.messenger.provider.Roster/roster");
	public static final Uri groupsUri = Uri
			.parse("content://com.zalvitec.mobile.messenger.provider.Roster/groups");

	/**
	 * This table forces a many-to-many relationship between groups and
	 * contacts: A contact can be in multiple groups, and a group can have
	 * multiple entries.
	 */
	public static final Uri groupsRosterUri = Uri
			.parse("content://com.zalvitec.mobile.messenger.provider.Roster/groups_roster");

	/**
	 * This URI can only be used in queries. It returns a {@link Cursor} with
	 * all the contacts who have a specified group.
	 */
	public static final Uri contactByGroupUri = Uri
			.parse("content://com.zalvitec.mobile.messenger.provider.Roster/contact_by_group");
	/**
	 * Query-only: selectionArgs[0] is the search text, matched as a substring of jid or name, and
	 * selectionArgs[1] is the category, where "0" searches personal names and any other value
	 * searches company names.
	 */
	public static final Uri rosterSearchUri = Uri
			.parse("content://com.zalvitec.mobile.messenger.provider.Roster/roster/search");

	/**
	 * Query-only count of distinct contacts; selectionArgs are group name prefix, cat_type, user,
	 * in that order.
	 */
	public static final Uri countGroupsRosterUri = Uri
	.parse("content://com.zalvitec.mobile.messenger.provider.Roster/count/groups_roster");

	/**
	 * Same arguments as countGroupsRosterUri, but counts only contacts with at least one status
	 * mode other than offline.
	 */
	public static final Uri countGroupsRosterAvailableUri = Uri
	.parse("content://com.zalvitec.mobile.messenger.provider.Roster/count/groups_roster/available");
	
	/**
	 * Query-only: selectionArgs[0] is cat_type, and the user is taken from the data store.
	 */
	public static final Uri countGroupsUri = Uri
	.parse("content://com.zalvitec.mobile.messenger.provider.Roster/count/groups");

	/**
	 * Groups Chat
	 */
	public static final Uri groupsChatUri = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Roster/groups_chat");
	/**
	 * Query-only: selectionArgs[0] is a room_id, and the result holds the roster rows of that
	 * room's members.
	 */
	public static final Uri groupsChatMembersUri = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Roster/groups_chat/members");
	
	/**
	 * Rows here are keyed by mail: insert updates the row with the same mail if one exists.
	 */
	public static final Uri rosterProfileUri = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Roster/roster_profile");
	
	/**
	 * For appending group chat members only
	 **/
	public static final Uri groupsChatMoreMembersUri = Uri.parse("content://com.zalvitec.mobile.messenger.provider.Roster/groups_chat/more_members");

	/**
	 * Match codes returned by uriMatcher; the switch statements in each method branch on them.
	 */
	public static final int ROSTER = 1;
	public static final int ROSTER_BY_ID = 2;
	public static final int GROUPS = 3;
	public static final int GROUPS_BY_NAME = 4;
	public static final int GROUPS_ROSTER = 5;
	public static final int CONTACT_BY_GROUP = 6;
	public static final int ROSTER_SEARCH = 7;
	public static final int COUNT_GROUPS_ROSTER = 8;
	public static final int COUNT_GROUPS_ROSTER_AVAILABLE = 9;
	public static final int COUNT_GROUPS = 10;
	public static final int GROUPS_CHAT = 11;
	public static final int GROUPS_CHAT_MEMBERS = 12;
	public static final int PROFILE = 13;
	public static final int GROUPS_CHAT_MORE_MEMBERS = 14;
	
	
	
	static {
		// Unmatched URIs give NO_MATCH, which falls to each method's default branch, or to a null
		// result in insert.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"roster", ROSTER);
		// "#" matches only digits, so roster/search reaches ROSTER_SEARCH rather than
		// ROSTER_BY_ID.
		uriMatcher
				.addURI("com.zalvitec.mobile.messenger.provider.Roster", "roster/#", ROSTER_BY_ID);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"groups", GROUPS);
		// "*" matches one path segment of any text, so groups/Friends yields GROUPS_BY_NAME with
		// "Friends" as segment 1.
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"groups/*", GROUPS_BY_NAME);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"groups_roster", GROUPS_ROSTER);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"contact_by_group", CONTACT_BY_GROUP);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"roster/search", ROSTER_SEARCH);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster", 
				"count/groups_roster", COUNT_GROUPS_ROSTER);
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster", 
		"count/groups_roster/available", COUNT_GROUPS_ROSTER_AVAILABLE);
		
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster", 
		"count/groups", COUNT_GROUPS);
		
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
		"groups_chat", GROUPS_CHAT);
		
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"groups_chat/members", GROUPS_CHAT_MEMBERS);
		
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
		"roster_profile", PROFILE);
		
		uriMatcher.addURI("com.zalvitec.mobile.messenger.provider.Roster",
				"groups_chat/more_members", GROUPS_CHAT_MORE_MEMBERS);
	}

	/**
	 * Created in onCreate; every query and write goes through it.
	 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * Joins roster to groups through groups_roster and filters by search text, category and user;
	 * the four placeholders are bound by query in the order search, search, cat_type, user.
	 */
	private String buildRosterSearchQuery(String searchArg, String catType) {
		// Category "0" picks the personal-name column, and any other value, including null, picks
		// the company-name column.
		String compField = "0".equals(catType) ? "user_personal_name"
				: "user_comp_name";
		StringBuilder query = new StringBuilder(
				"SELECT DISTINCT r._id, r.jid, " + new StringBuilder("r.")
						.append(compField).append(", r.status_mode, r.status_message ")
						.append("FROM ").append("roster").append(" r, ").append("groups_roster").append(" g_r, ")
						.append("groups").append(" g ").toString());
		query.append("WHERE (r._id = g_r.contact_id AND g._id = g_r.group_id) AND ");
		// In SQLite "||" concatenates, so the bound term is wrapped in % wildcards: "ann" matches
		// any jid or name containing "ann".
		query.append("((r.jid LIKE '%' || ? || '%' ");
		query.append("OR r.").append(compField).append(" LIKE '%' || ? || '%') ");
		query.append("AND g.cat_type = ? ");
		// With no wildcards in the bound value, this LIKE works as an equality test that ignores
		// ASCII case.
		query.append("AND r.user LIKE ?)");
		return query.toString();
	}
	

	/**
	 * Counts distinct jids so that a contact in several matching groups is counted once; the three
	 * placeholders are bound by the caller as cat_type, group prefix, user.
	 */
	private String buildCountQuery(String rosterGroup, String catType, String user, boolean availableOnly) {
		StringBuilder query = new StringBuilder(
				"SELECT COUNT(DISTINCT r.jid) AS total FROM ");
		query.append("roster r, groups_roster g_r, groups g ")
				.append("WHERE (r._id = g_r.contact_id AND g._id = g_r.group_id) ")
				.append("AND (g.cat_type = ?) ");
		// Prefix match on the group name: "Fri" counts contacts in both "Friends" and "Friday".
		query.append("AND (g.roster_group LIKE ? || '%') ");
		query.append("AND (r.user LIKE ?) ");
		// One fixed jid is always left out of the count.
		query.append("AND (r.jid NOT LIKE \"nouser@messenger.example\") ");
		if (availableOnly) {
			// Status modes are stored as enum ordinals, so reordering PresenceMode changes what
			// counts as available. A contact counts if any one of the three modes is not offline.
			query.append("AND (r.status_mode <> ").append(PresenceMode.offline.ordinal()).append(" OR r.status_mode_mobile <> ").append(PresenceMode.offline.ordinal()).append(" OR r.status_mode_web <> ").append(PresenceMode.offline.ordinal()).append(")");
		}
		return query.toString();
	}

	/**
	 * Run either at once or after a delay by scheduleNotify; the handler below queues the delayed
	 * runs.
	 */
	private Runnable notifyRunnable = new RosterChangeNotifier(this);
	private Handler handler = new Handler();
	/**
	 * Time in milliseconds of the last scheduleNotify call, whether or not that call ran the
	 * notifier.
	 */
	long lastNotifyTime = 0;

	/**
	 * Notify the change-aware listeners that something changed. Changes that
	 * follow each other quickly are batched into a delayed notification.
	 */
	private void scheduleNotify() {
		// Drops any pending delayed run so that at most one stays queued.
		handler.removeCallbacks(notifyRunnable);
		long now = System.currentTimeMillis();
		// With calls at 0 ms (long after the previous one), 100 ms and 250 ms: the first runs at
		// once, the second queues a run for 300 ms, the third cancels it and queues one for 450
		// ms.
		if (now > lastNotifyTime + 500)
			notifyRunnable.run();
		else
			handler.postDelayed(notifyRunnable, 200);
		// Updated on every call, so calls arriving less than 500 ms apart keep postponing the run
		// until 200 ms pass without a new call.
		lastNotifyTime = now;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Each branch that breaks out of the switch falls through to the notifications at the end.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count;
		switch (uriMatcher.match(uri)) {
		case ROSTER:
			count = db.delete("roster", selection, selectionArgs);
			break;

		case ROSTER_BY_ID:
			// Segment 0 is "roster" and segment 1 the numeric id.
			String contactId = uri.getPathSegments().get(1);
			// Merges the id with any caller selection: id 7 with "jid=?" gives "_id=7 AND
			// (jid=?)".
			String where = TextUtils.isEmpty(selection) ? "_id=" + contactId
					: "_id=" + contactId + " AND (" + selection + ")";
			count = db.delete("roster", where, selectionArgs);
			break;

		case 5:
			// Returns at once, so for groups_roster neither the groupsUri notification nor
			// scheduleNotify runs.
			return db.delete("groups_roster", selection, selectionArgs);

		case GROUPS_CHAT:
			count = db.delete("groups_chat", selection, selectionArgs);
			break;
			
		case PROFILE:
			count = db.delete("roster_profile", selection, selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}

		// Observers of groupsUri are told right away, while other listeners get the throttled
		// notification.
		getContext().getContentResolver().notifyChange(groupsUri, null);
		scheduleNotify();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Only the two roster URIs have MIME types; every other URI throws.
		switch (uriMatcher.match(uri)) {

		case ROSTER:
			return "vnd.android.cursor.dir/vnd.DubuMessenger.roster";
		case ROSTER_BY_ID:
			return "vnd.android.cursor.item/vnd.DubuMessenger.roster";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		Uri result = null;

		// Roster insert is an upsert keyed on the data-store user and the jid.
		if (uriMatcher.match(uri) == ROSTER) {

			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			StringBuilder where = new StringBuilder();
			where.append(" user = ? and jid=?");
			// The jid comes from initialValues, so the lookup key is the caller's jid paired with
			// the current user.
			String selectionArgs[] = {
					DubuMessengerApplication.getDataStore(getContext()).user,
					initialValues.getAsString("jid") };

			Cursor res = db
					.rawQuery("select * from roster where " + where, selectionArgs);

			long rowId;

			// An existing row keeps its _id and is overwritten with the caller's values; otherwise
			// a new row is inserted from the copied values.
			if (res.moveToNext()) {
				rowId = res.getLong(res.getColumnIndex("_id"));
				db.update("roster", initialValues, where.toString(),
						selectionArgs);
			} else {
				rowId = db.insert("roster", "jid", values);
			}

			// db.insert returns -1 on failure, which becomes an SQLException here.
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(rosterUri, rowId);
			scheduleNotify();
			res.close();
		} else if (uriMatcher.match(uri) == GROUPS) {
			String user = DubuMessengerApplication.getDataStore(getContext()).user;
			String whereClause = "user = ? and roster_group=? and cat_type=?";
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			String selectionArgs[] = { user,
					initialValues.getAsString("roster_group"),
					initialValues.getAsString("cat_type") };

			Cursor res = db.rawQuery("select * from groups where " + whereClause,
					selectionArgs);

			long rowId;

			// An existing group with the same user, name and category is reused as-is; its columns
			// are not updated.
			if (res.moveToNext()) {
				rowId = res.getLong(res.getColumnIndex("_id"));
			} else {

				rowId = db.insert("groups", "_id", initialValues);
			}

			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(groupsUri, rowId);
			scheduleNotify();

			res.close();
		} else if (uriMatcher.match(uri) == GROUPS_ROSTER) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "group_id = ? and contact_id = ?";
			String selectionArgs[] = { initialValues.getAsString("group_id"),
					initialValues.getAsString("contact_id") };
			Cursor res = db.rawQuery("select * from groups_roster where "
					+ whereClause, selectionArgs);
			long rowId;
			if (res.moveToNext()) {
				// For an existing link the returned id is the contact_id, not a row id of
				// groups_roster.
				rowId = res.getLong(res.getColumnIndex("contact_id"));
			} else {
				rowId = db.insert("groups_roster", null, initialValues);
			}

			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(groupsRosterUri, rowId);
			scheduleNotify();
			res.close();
		} else if (uriMatcher.match(uri) == GROUPS_CHAT) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "room_id = ?";
			String selectionArgs[] = { initialValues.getAsString("room_id") };
			Cursor res = db.rawQuery("select * from groups_chat where "
					+ whereClause, selectionArgs);
			
			long rowId;			
			
			// Group chats are keyed on room_id: a match is updated in place, otherwise a new row
			// is inserted.
			if (res.moveToNext()) {
				rowId = res.getLong(res.getColumnIndex("_id"));
				db.update("groups_chat", initialValues, "room_id = ?", new String[] {initialValues.getAsString("room_id")});
			} else {
				rowId = db.insert("groups_chat", "_id", initialValues);
			}
			
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(groupsChatUri, rowId);
			scheduleNotify();
			res.close();
		} else if (uriMatcher.match(uri) == PROFILE) {
			ContentValues cv;
			if (initialValues != null) {
				cv = new ContentValues(initialValues);
			} else {
				cv = new ContentValues();
			}
			// avatar_path is taken out of the copy, so it is neither stored by insert nor written
			// by update; its presence only decides whether listeners are notified.
			String avatarPath = cv.getAsString("avatar_path");
			cv.remove("avatar_path");
			SQLiteDatabase db = dbHelper.getWritableDatabase();			
			String whereClause = "mail = ?";
			String selectionArgs[] = { initialValues.getAsString("mail")};
			Cursor res = db.rawQuery("select * from roster_profile where "
					+ whereClause, selectionArgs);
			
			long rowId;			
			
			if (res.moveToNext()) {
				// Removed from the caller's own values, since this branch updates with
				// initialValues rather than the copy.
				initialValues.remove("avatar_path");
				rowId = res.getLong(res.getColumnIndex("_id"));
				db.update("roster_profile", initialValues, "mail = ?", new String[] {initialValues.getAsString("mail")});
			} else {
				rowId = db.insert("roster_profile", "_id", cv);
			}
			
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(rosterProfileUri, rowId);
			// Profile writes without an avatar path change the table silently, with no
			// scheduleNotify.
			if (avatarPath != null) {
				scheduleNotify();
			}
			res.close();
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports that the provider loaded.
		dbHelper = new RosterDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		int matchType = uriMatcher.match(uri);
		
		// selectionArgs[0] is the group name and selectionArgs[1] the cat_type; the user is bound
		// twice, once for the roster and once for the group.
		if (matchType == CONTACT_BY_GROUP) {
			StringBuilder query = new StringBuilder();
			String user = DubuMessengerApplication.getDataStore(getContext()).user;
			query.append("select * from roster r, groups g, groups_roster gr ");
			query.append("where r._id = gr.contact_id and gr.group_id = g._id ");
			query.append("and g.roster_group=? and g.cat_type=? ");
			query.append("and r.user=? ");
			query.append("and g.user=? ");
			// Same column choice as the search query: "0" orders by personal name, anything else
			// by company name.
			String orderClause = "0".equals(selectionArgs[1]) ? "user_personal_name"
					: "user_comp_name";
			query.append("order by " + orderClause);
			c = dbHelper.getReadableDatabase().rawQuery(query.toString(),
					new String[] { selectionArgs[0], selectionArgs[1], user, user });
			
		} else if (matchType == ROSTER_SEARCH) {
			String query = buildRosterSearchQuery(selectionArgs[0],
					selectionArgs[1]);
			c = dbHelper.getReadableDatabase().rawQuery(query, new String[] {
					selectionArgs[0], selectionArgs[0], selectionArgs[1],
					DubuMessengerApplication.getDataStore(getContext()).user });
		} else if (matchType == COUNT_GROUPS_ROSTER) {
			// selectionArgs: group name prefix, cat_type, user
			String query = buildCountQuery(selectionArgs[0], selectionArgs[1],
					selectionArgs[2], false);
			// The placeholder order in buildCountQuery is cat_type, prefix, user, so the first two
			// caller arguments are swapped here.
			c = dbHelper.getReadableDatabase().rawQuery(query, new String[] {
					selectionArgs[1], String.valueOf(selectionArgs[0]), selectionArgs[2] });
		} else if (matchType == COUNT_GROUPS_ROSTER_AVAILABLE) {
			// selectionArgs: group name prefix, cat_type, user
			String query = buildCountQuery(selectionArgs[0], selectionArgs[1],
					selectionArgs[2], true);
			c = dbHelper.getReadableDatabase().rawQuery(query, new String[] {
					selectionArgs[1], String.valueOf(selectionArgs[0]), selectionArgs[2] });
		} else if (matchType == COUNT_GROUPS) {
			String query = "SELECT COUNT(*) AS total FROM groups WHERE cat_type = ? and user=?";
			c = dbHelper.getReadableDatabase().rawQuery(query, new String[] {
					selectionArgs[0], DubuMessengerApplication.getDataStore(getContext()).user });
		} else if (matchType == GROUPS_CHAT) {
			c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM groups_chat "+
					"where room_id = ?", selectionArgs);			
		} else if (matchType == GROUPS_CHAT_MEMBERS) {
			SQLiteDatabase db  = dbHelper.getReadableDatabase();
			Cursor res = db.rawQuery("SELECT * FROM groups_chat "+
					"where room_id = ?", selectionArgs);	//selectionArgs[0] is room_id
			StringBuilder condition = new StringBuilder();
			String[] memberArgs;
			// chat_members holds a comma-separated list of jids for the room.
			if(res.moveToFirst()) {				
				String members = res.getString(res.getColumnIndex("chat_members"));
				// For "a,b" the loop builds the placeholders "?,?" and the arguments [user, a, b].
				String[] memberr = members.split(",");								
				memberArgs = new String[memberr.length + 1];
				memberArgs[0] = DubuMessengerApplication.getDataStore(getContext()).user;
				for(int i = 0; i < memberr.length; ++i) {
					if(i > 0) {
						condition.append(",");
					}
					condition.append("?");
					memberArgs[i + 1] = memberr[i];
				}	
			} else {
				// With no matching room, the empty cursor itself is returned unclosed, and the
				// caller must close it.
				return res;
			}
			
			res.close();
			// The first argument fills "user LIKE ?" and the rest fill the IN list in member
			// order.
			c = db.rawQuery("SELECT * FROM roster where " +
					"user LIKE ? " +
					"AND jid in (" + condition.toString() + ")", memberArgs);
		} else if (matchType == PROFILE) {
			c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM roster_profile WHERE " +
					"mail LIKE ?", selectionArgs);
		} else {

			// The remaining URIs go through SQLiteQueryBuilder, which joins the caller's selection
			// with any appended where text.
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			String useOrder;
			String localGroupBy = null;
			switch (uriMatcher.match(uri)) {
			case ROSTER:
				qb.setTables("roster main_result");
				break;
			case ROSTER_BY_ID:
				qb.setTables("roster main_result");
				qb.appendWhere("_id=");
				qb.appendWhere(uri.getPathSegments().get(1));
				break;
			case GROUPS_BY_NAME:
				qb.setTables("roster main_result");
				qb.appendWhere("roster_group=");
				// The group name is quoted and escaped rather than concatenated, unlike the
				// numeric id above.
				qb.appendWhereEscapeString(uri.getPathSegments().get(1));
				break;

			case GROUPS:
				qb.setTables("groups main_result");
				// Grouping by roster_group yields one row per group name.
				localGroupBy = "roster_group";
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}

			// A default sort applies only to the full roster list when the caller gives none: by
			// status_mode descending, then by names.
			if (TextUtils.isEmpty(sortOrder) && uriMatcher.match(uri) == ROSTER) {
				useOrder = "status_mode DESC, user_personal_name DESC,user_comp_name COLLATE NOCASE";
			} else {
				useOrder = sortOrder;
			}

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectionArgs,
					localGroupBy, null, useOrder);
			if (c == null) {
				logError("RosterProvider.query: failed");
			} else {
				// Only cursors from this builder branch are tied to the URI, so only they refresh
				// on change notifications.
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Stays 1 for the append branch, since execSQL gives no affected-row count.
		int count = 1;

		int matchType = uriMatcher.match(uri);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (matchType) {
		case ROSTER:
			count = db.update("roster", values, selection, selectionArgs);
			break;

		case ROSTER_BY_ID:
			String id = uri.getPathSegments().get(1);
			// The matcher accepts only digits here, so parsing succeeds for any id that fits in a
			// long.
			count = db.update("roster", values, "_id=" + Long.parseLong(id),
					selectionArgs);
			break;
			
		case GROUPS_CHAT:
			count = db.update("groups_chat", values, selection, selectionArgs);
			break;
			
		case PROFILE:
			count = db.update("roster_profile", values, selection, selectionArgs);
			break;
		case GROUPS_CHAT_MORE_MEMBERS:
			// Appends to the existing member list instead of replacing it.
			String members = values.getAsString("members");
			if (!StringUtils.isBlank(members)) {
				int argCount = selectionArgs != null ? selectionArgs.length : 0;
				Object[] bindArgs = new Object[argCount + 1];
				// The leading comma keeps the list comma-separated: "a,b" plus "c" becomes
				// "a,b,c"; the caller's selection arguments follow it in bind order.
				bindArgs[0] = "," + members;
				if (selectionArgs != null) {
					System.arraycopy(selectionArgs, 0, bindArgs, 1, argCount);
				}
				db.execSQL("UPDATE groups_chat SET chat_members = chat_members || " +
						"? WHERE " + selection,
						bindArgs);
			} else {
				count = 0;
			}
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}

		// Every successful update notifies, including the append branch when members is blank.
		scheduleNotify();

		return count;

	}

}
