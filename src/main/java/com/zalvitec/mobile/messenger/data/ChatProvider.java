package com.zalvitec.mobile.messenger.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Chat messages (table chats) and the conversation list built from them (table conversation),
 * over ChatDatabaseHelper. Every change to chats rebuilds the conversation rows it touches.
 */
public class ChatProvider extends ContentProvider {

	public static final String AUTHORITY = "com.zalvitec.mobile.messenger.provider.Chats";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");
	public static final Uri chatsUri = CONTENT_URI;
	public static final Uri chatUri = CONTENT_URI;

	/** Updates here apply to the incoming rows only: opening a chat marks what was received. */
	public static final Uri CONTENT_URI_OPEN = Uri.parse("content://" + AUTHORITY + "/open");

	/** Query only: file rows (chat_type 1) whose path is an image. */
	public static final Uri MEDIA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");

	/** Query only: one row per user and conversation, newest message, unread count, is_group_chat. */
	public static final Uri CONVERSATION_URI = Uri.parse("content://" + AUTHORITY + "/conversation");

	private static final int CHATS = 1;
	private static final int CHAT_ID = 2;
	private static final int OPEN = 3;
	private static final int MEDIA = 4;
	private static final int CONVERSATION = 5;

	private static final String MEDIA_WHERE = "chat_type = 1 AND path IS NOT NULL AND (lower(path) LIKE '%.jpg'"
			+ " OR lower(path) LIKE '%.jpeg' OR lower(path) LIKE '%.png' OR lower(path) LIKE '%.gif' OR lower(path) LIKE '%.bmp')";

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AUTHORITY, "chats", CHATS);
		uriMatcher.addURI(AUTHORITY, "chats/#", CHAT_ID);
		uriMatcher.addURI(AUTHORITY, "open", OPEN);
		uriMatcher.addURI(AUTHORITY, "media", MEDIA);
		uriMatcher.addURI(AUTHORITY, "conversation", CONVERSATION);
	}

	private ChatDatabaseHelper dbHelper;

	public static void logError(String descr) {
		Log.e("ChatProvider", descr);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case CHAT_ID:
			return "vnd.android.cursor.item/vnd.zalvitec.chat";
		case CHATS:
		case MEDIA:
			return "vnd.android.cursor.dir/vnd.zalvitec.chat";
		case CONVERSATION:
			return "vnd.android.cursor.dir/vnd.zalvitec.conversation";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The selection is wrapped in one pair of parentheses by the query builder, which callers rely
	 * on to append their own GROUP BY.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case CHATS:
			qb.setTables("chats");
			break;
		case CHAT_ID:
			qb.setTables("chats");
			qb.appendWhere("_id=" + ContentUris.parseId(uri));
			break;
		case MEDIA:
			qb.setTables("chats");
			qb.appendWhere(MEDIA_WHERE);
			break;
		case CONVERSATION:
			qb.setTables("conversation");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	/**
	 * Returns CONTENT_URI/<id>, so the new id is path segment 1.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != CHATS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("chats", null, values);
		if (rowId < 0) {
			logError("insert failed: " + values);
			return null;
		}
		refreshConversation(db, values.getAsString("user"), values.getAsString("conv"));
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String where = chatsWhere(uri, selection);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String[]> convs = affectedConversations(db, where, selectionArgs);
		int count = db.update("chats", values, where, selectionArgs);
		for (String[] conv : convs) {
			refreshConversation(db, conv[0], conv[1]);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = chatsWhere(uri, selection);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String[]> convs = affectedConversations(db, where, selectionArgs);
		int count = db.delete("chats", where, selectionArgs);
		for (String[] conv : convs) {
			refreshConversation(db, conv[0], conv[1]);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	/**
	 * The where clause on chats for an update or delete: by id for CHAT_ID, incoming rows only
	 * for OPEN.
	 */
	private static String chatsWhere(Uri uri, String selection) {
		String base;
		switch (uriMatcher.match(uri)) {
		case CHATS:
			return selection;
		case CHAT_ID:
			base = "_id=" + ContentUris.parseId(uri);
			break;
		case OPEN:
			base = "from_me = 0";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return StringUtils.isEmpty(selection) ? base : base + " AND (" + selection + ")";
	}

	private static List<String[]> affectedConversations(SQLiteDatabase db, String where, String[] whereArgs) {
		List<String[]> convs = new ArrayList<String[]>();
		Cursor c = db.query(true, "chats", new String[] { "user", "conv" }, where, whereArgs, null, null, null, null);
		while (c.moveToNext()) {
			convs.add(new String[] { c.getString(0), c.getString(1) });
		}
		c.close();
		return convs;
	}

	/**
	 * Rebuilds the conversation row of one user and conversation from chats: the newest row,
	 * preferring rows that are not multicast copies, and the count of unread incoming rows. With
	 * no chats left the conversation row is removed.
	 */
	private static void refreshConversation(SQLiteDatabase db, String user, String conv) {
		if (user == null || conv == null) {
			return;
		}
		String[] args = new String[] { user, conv };
		Cursor c = db.query("chats", null, "user=? AND conv=?", args, null, null, "(multicast = 1), date DESC", "1");
		try {
			if (!c.moveToFirst()) {
				db.delete("conversation", "user=? AND conv=?", args);
				return;
			}
			String groupChat = c.getString(c.getColumnIndex("group_chat"));
			ContentValues values = new ContentValues();
			values.put("conv", conv);
			values.put("user", user);
			values.put("date", c.getLong(c.getColumnIndex("date")));
			values.put("message", c.getString(c.getColumnIndex("message")));
			values.put("html_message", c.getString(c.getColumnIndex("html_message")));
			values.put("multicast", c.getInt(c.getColumnIndex("multicast")));
			values.put("pid", c.getString(c.getColumnIndex("pid")));
			values.put("from_me", c.getInt(c.getColumnIndex("from_me")));
			values.put("jid", c.getString(c.getColumnIndex("jid")));
			values.put("group_chat", groupChat);
			values.put("is_group_chat", StringUtils.isBlank(groupChat) ? 0 : 1);
			Cursor unread = db.rawQuery("SELECT count(_id) FROM chats WHERE user=? AND conv=? AND from_me = 0 AND read = 0", args);
			unread.moveToFirst();
			values.put("num_unread", unread.getInt(0));
			unread.close();
			db.insertWithOnConflict("conversation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			c.close();
		}
	}
}
