/*
 * Creates and migrates the SQLite store for chat messages and a per-user conversation summary. A
 * fresh install runs onCreate, which builds the chats table, its indexes and the conversation
 * table directly at version 21. An existing database goes through onUpgrade, which applies each
 * version step from oldVersion+1 to newVersion in order. The version 20 step rebuilds the
 * conversation table and fills it through buildConversations. That method reads chats and writes
 * one summary row per user and conversation, holding the latest message and its unread count.
 */
package com.zalvitec.mobile.messenger.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class ChatDatabaseHelper extends SQLiteOpenHelper {

    public ChatDatabaseHelper(Context context) {
        // Version 21 equals the highest case in onUpgrade, so raising it without adding a matching
        // case makes the upgrade loop run steps that change nothing.
        super(context, "DubuMessenger-Chat.db", null, 21);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each message row belongs to the account in user; conv holds the conversation key, which
        // the version 9 step fills with group_chat when it is set and with jid otherwise.
        db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER,from_me INTEGER,jid TEXT,message TEXT,html_message TEXT,read INTEGER,num_unread INTEGER,msg_event_flag INTEGER,group_chat TEXT,resource TEXT,user TEXT,path TEXT,transfer_status INTEGER,chat_type INTEGER DEFAULT 0,waiting INTEGER DEFAULT 0,multicast INTEGER DEFAULT 0,pid TEXT,conv TEXT);");
        db.execSQL("CREATE INDEX chat_index ON chats (date, user, jid, group_chat );");
        db.execSQL("CREATE INDEX chat_date_idx ON chats (date);");
        db.execSQL("CREATE INDEX chat_user_idx ON chats (user);");
        db.execSQL("CREATE INDEX chat_jid_idx ON chats (jid);");
        db.execSQL("CREATE INDEX chat_window_idx ON chats (user, jid, group_chat, date);");
        db.execSQL("CREATE INDEX chat_window_group_idx ON chats (user, group_chat, date);");
        // Dropping first lets the CREATE succeed even when the file already holds a conversation
        // table; UNIQUE(user, conv) keeps one summary row per account and conversation.
        db.execSQL("DROP TABLE IF EXISTS conversation;");
        db.execSQL("CREATE TABLE conversation (conv TEXT, date INTEGER,message TEXT,html_message TEXT,user TEXT,multicast INTEGER DEFAULT 0,pid TEXT,num_unread INTEGER, from_me INTEGER,is_group_chat INTEGER, jid TEXT,group_chat TEXT,UNIQUE(user, conv));");
        db.execSQL("CREATE INDEX conversation_idx ON conversation (user, conv, multicast, date);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ChatProvider.logError("onUpgrade: from " + oldVersion + " to " + newVersion);
        // Steps run in ascending order so later ones can rely on columns added earlier: going from
        // 8 to 20 runs i=9, which adds and fills conv, before i=20 groups chats by conv. Versions
        // 10 to 19 have no case and change nothing.
        for(int i = oldVersion+1; i<=newVersion; i++){
            // Each step sits in its own try, so a failing statement ends only the rest of that
            // step, and the loop goes on with the next version.
            try {
                switch (i){
                    // version 4 continues with the version 5 step
                    case 4 : db.execSQL("UPDATE chats SET READ=1");
                    case 5 : db.execSQL("ALTER TABLE chats ADD pid TEXT"); break;
                    case 6 :
                        db.execSQL("CREATE INDEX chat_date_idx ON chats (date);");
                        db.execSQL("CREATE INDEX chat_user_idx ON chats (user);");
                        db.execSQL("CREATE INDEX chat_jid_idx ON chats (jid);");
                        db.execSQL("CREATE INDEX chat_group_chat_idx ON chats (group_chat);");
                        db.execSQL("CREATE INDEX chat_idx ON chats (date, user, jid, group_chat);");

                        break;
                    case 7 :
                        db.execSQL("CREATE INDEX chat_count_unread_idx ON chats (from_me, read, user);");
                        db.execSQL("CREATE INDEX chat_conversation_idx ON chats (date, user, jid, group_chat,multicast);");
                        db.execSQL("CREATE INDEX chat_count_unread_private_idx ON chats (jid, from_me, read, user, group_chat);");
                        db.execSQL("CREATE INDEX chat_count_unread_group_idx ON chats (group_chat, from_me, read, user);");
                        break;
                    case 8 :
                        db.execSQL("CREATE INDEX chat_window_idx ON chats (user, jid, group_chat, date);");
                        db.execSQL("CREATE INDEX chat_window_group_idx ON chats (user, group_chat, date);");
                        break;
                    case 9 : db.execSQL("ALTER TABLE chats ADD conv TEXT");
                        // Backfills conv for existing rows: a row with group_chat 'room1' gets
                        // conv 'room1', while a private row with group_chat NULL gets its jid.
                        db.execSQL("update chats set conv = (CASE WHEN group_chat IS NOT NULL THEN group_chat ELSE jid END);");
                        db.execSQL("DROP INDEX if exists chat_conversation_idx;");
                        db.execSQL("CREATE INDEX chat_conv_idx ON chats (date, user, conv, group_chat,multicast);");
                        break;
                    case 20 : db.execSQL("DROP TABLE IF EXISTS conversation;");
                        db.execSQL("CREATE TABLE conversation (conv TEXT, date INTEGER,message TEXT,html_message TEXT,user TEXT,multicast INTEGER DEFAULT 0,pid TEXT,num_unread INTEGER, from_me INTEGER,is_group_chat INTEGER, jid TEXT,group_chat TEXT,UNIQUE(user, conv));");
                        // Runs after the CREATE so the inserts have a target table; it groups
                        // chats by conv, which the version 9 step added.
                        buildConversations(db);

                        db.execSQL("DROP INDEX if exists chat_count_unread_idx;");
                        db.execSQL("DROP INDEX if exists chat_conversation_idx;");
                        db.execSQL("DROP INDEX if exists chat_count_unread_private_idx;");
                        db.execSQL("DROP INDEX if exists chat_count_unread_group_idx;");
                        db.execSQL("DROP INDEX if exists chat_idx;");
                        db.execSQL("DROP INDEX if exists chat_conv_idx;");
                        db.execSQL("CREATE INDEX conversation_idx ON conversation (user, conv, multicast, date);");
                        break;
                    // Rows that reached the table without a multicast value get 0, the same value
                    // the column default gives new inserts.
                    case 21 : db.execSQL("UPDATE conversation set multicast=0 where multicast is NULL;");
                        break;
                }
            } catch (Exception ex){
                // ignore
            }
        }
    
    }

    /**
     * Builds one conversation row per user and conversation from the chats table.
     */
    private void buildConversations(SQLiteDatabase db){
        // Collects every distinct account user before any per-user query runs; an empty chats
        // table leaves the list empty, so nothing is inserted.
        Cursor cursorU = db.rawQuery("select user from chats group by user;", null);

        cursorU.moveToFirst();
        List<String> users = new ArrayList<>();
        int colU = cursorU.getColumnIndex("user");
        while (!cursorU.isAfterLast()) {
            String user = cursorU.getString(colU);
            users.add(user);
            cursorU.moveToNext();
        }
        cursorU.close();

        if(users.size()>0) {
            DubuMessengerApplication.getInstance().getMailSettings().getShortFormat();
            System.currentTimeMillis();
            for (String user : users) {
                // Returns one row per conv. With max(date), SQLite takes the other columns from
                // the row holding the latest date of each group.
                Cursor c = db.rawQuery("select *, max(date) from chats where user=? group by conv order by date desc;",
                        new String[]{String.valueOf(user)});

                int colID = c.getColumnIndex("_id");
                int colDate = c.getColumnIndex("date");
                int colFromme = c.getColumnIndex("from_me");
                int colJid = c.getColumnIndex("jid");
                int colMessage = c.getColumnIndex("message");
                int colHtmlMessage = c.getColumnIndex("html_message");
                int colRead = c.getColumnIndex("read");
                int colGroupChat = c.getColumnIndex("group_chat");
                int colMulticast = c.getColumnIndex("multicast");
                int colConv = c.getColumnIndex("conv");

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String id = String.valueOf(c.getLong(colID));
                    Long dateM = c.getLong(colDate);
                    int from_me = c.getInt(colFromme);
                    String jid = c.getString(colJid);
                    String message = c.getString(colMessage);
                    String html_message = c.getString(colHtmlMessage);
                    int read = c.getInt(colRead);
                    String group_chat = c.getString(colGroupChat);
                    int multicast = c.getInt(colMulticast);
                    String conv = c.getString(colConv);
                    int isGroup = 0;
                    // isBlank treats a null, empty or whitespace-only group_chat as a private
                    // chat.
                    if(!StringUtils.isBlank(group_chat)){
                        isGroup = 1;
                    }

                    // Only incoming (from_me = 0) unread messages of the same account are counted.
                    // A group conversation matches on group_chat alone, while a private one
                    // matches on jid and also needs group_chat IS NULL, so that jid's group
                    // messages are left out. For example, a private chat with three incoming
                    // unread rows and one read row stores num_unread 3.
                    String where = isGroup == 1 ? "group_chat = ? AND from_me = 0 AND read=0 AND user = ?" :
                            "jid = ? AND from_me = 0 AND read=0 AND user=? AND group_chat IS NULL";
                    String[] whereArgs = isGroup == 1 ? new String[]{group_chat, String.valueOf(user)} :
                            new String[]{String.valueOf(jid), String.valueOf(user)};
                    String queryString = "select count(_id) from chats where " + where;
                    Cursor cursorInt = db.rawQuery(queryString, whereArgs);
                    cursorInt.moveToFirst();

                    ContentValues values = new ContentValues();
                    values.put("conv", conv);
                    values.put("date", dateM);
                    values.put("message", message);
                    values.put("html_message", html_message);
                    values.put("user", user);
                    values.put("multicast", multicast);
                    // count(_id) always returns exactly one row, so reading column 0 after
                    // moveToFirst works even when nothing matches, giving 0.
                    values.put("num_unread", cursorInt.getString(0));
                    cursorInt.close();
                    values.put("from_me", from_me);
                    values.put("is_group_chat", isGroup);
                    values.put("jid", jid);
                    values.put("group_chat", group_chat);

                    // conv is unique per user in the grouped query, so this insert does not
                    // collide with UNIQUE(user, conv); SQLiteDatabase.insert returns -1 rather
                    // than throwing when an insert fails.
                    long convID = db.insert("conversation", null, values);

                    c.moveToNext();
                }
                c.close();
            }
        }
    }
}
