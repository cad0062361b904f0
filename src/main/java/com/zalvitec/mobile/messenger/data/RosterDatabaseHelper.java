/*
 * Opens the roster database at version 9 and creates tables for contacts, contact groups, group
 * membership links, group chat rooms and contact profiles. On upgrade, schema changes come only
 * from asset scripts run through DatabaseUpdater, one script per version step.
 */
package com.zalvitec.mobile.messenger.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RosterDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept because upgrades read their SQL from the app assets through this context.
     */
    private Context context;

    public RosterDatabaseHelper(Context context) {
        // Raising the version to n makes the next open run onUpgrade, which executes db_<v>.txt
        // for each v from the stored version plus one up to n.
        super(context, "DubuMessenger-Roster.db", null, 9);
        this.context = context;
    }

    /**
     * Applies the update scripts for every version after oldVersion up to newVersion
     *
     * @param db The database on which to execute the statements
     * @param oldVersion version
     * @param newVersion version
     */
    private void applyUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseUpdater.applyUpdates(context, db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RosterProvider.logError("creating new roster table");
        // UNIQUE (jid,user) allows one row per contact jid for each account user.
        db.execSQL("CREATE TABLE roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, status_mode INTEGER, status_mode_mobile INTEGER, status_mode_web INTEGER, status_message TEXT, cat_type INTEGER DEFAULT 0,user TEXT, user_personal_name TEXT, user_comp_name TEXT, roster_group TEXT,modify_key TEXT, photo_key TEXT, res_wclient VARCHAR(255),  UNIQUE (jid,user));");
        db.execSQL("CREATE INDEX idx_roster_group ON roster (roster_group)");
        db.execSQL("CREATE INDEX idx_roster_status ON roster (status_mode)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, cat_type INTEGER,group_type INTEGER,user TEXT,roster_group TEXT);");
        // Each group_id and contact_id pair can be stored only once.
        db.execSQL("CREATE TABLE groups_roster (group_id INTEGER, contact_id INTEGER,UNIQUE (group_id,contact_id));");
        db.execSQL("CREATE TABLE groups_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id TEXT UNIQUE,chat_members TEXT);");
        db.execSQL("CREATE TABLE roster_profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, mail TEXT UNIQUE, nick_name TEXT, full_name TEXT, phone TEXT, birthday TEXT, gender INTEGER, company_name TEXT, department_name TEXT, position TEXT, company_fax TEXT, company_tel TEXT, note TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RosterProvider.logError("onUpgrade: from " + oldVersion + " to " + newVersion);
        // Equal versions skip the scripts; with old 8 and new 9, only db_9.txt runs.
        if (oldVersion != newVersion) {
            applyUpgrade(db, oldVersion, newVersion);
        }
    }
}
