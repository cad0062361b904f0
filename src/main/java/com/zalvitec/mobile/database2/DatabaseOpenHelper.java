/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creating the schema with MailDatabase on
 * first open and running MailDatabase's update scripts when the stored version is older.
 */
package com.zalvitec.mobile.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvitec.mobile.database.MailDatabase;

class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Kept because the update scripts take a context.
     */
    private Context context;

    public DatabaseOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public void upgradeSchema(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        MailDatabase.applyUpdateScripts(context, db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.i("", "Create DB");
        MailDatabase.createSchema(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.i("", "Upgrading DB");
        // Only a move to a higher version runs the scripts.
        if (newVersion > oldVersion) {
            upgradeSchema(db, oldVersion, newVersion);
        }
    }
}
