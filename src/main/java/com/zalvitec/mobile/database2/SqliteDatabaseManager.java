/*
 * Opens one process-wide SQLiteDatabase when constructed and shares it across all instances
 * through DatabaseManager's static field; as a SyncListener it opens it in start and closes it in
 * stop. Both run under a lock on DatabaseManager.class, so only the first start after a stop opens
 * the file.
 */
package com.zalvitec.mobile.database2;

import android.content.Context;
import android.util.Log;

import com.zalvitec.mobile.mail.data.SyncListener;

public class SqliteDatabaseManager extends DatabaseManager implements SyncListener {

    private DatabaseOpenHelper helper;

    public SqliteDatabaseManager(final Context context, final String sharedDbName, final String name) {
        super(context, sharedDbName,name);
        openDatabase();
    }

    /**
     * Makes sure the shared database is open and points this instance's handle at it.
     */
    protected void openDatabase() {
        start();
        database = sharedDatabase;
    }

    @Override
    public void start() {
        synchronized (DatabaseManager.class) {
        try {
            // Only the first caller opens the file, and foreign key enforcement is switched on for
            // that connection right after.
            if(sharedDatabase == null) {
                // 4 is the schema version
                helper = new DatabaseOpenHelper(context, name, null, 4);
                sharedDatabase = helper.getWritableDatabase();
                sharedDatabase.execSQL("PRAGMA foreign_keys=ON;");
            } else if(!sharedDatabase.isOpen()) {

            }
        } catch (Exception e) {
            // A failed open leaves sharedDatabase null, so openDatabase then sets database to null
            // as well.
            sharedDatabase = null;                
            Log.e("", "", e);
        }

        if (sharedDatabase != null) {

        } else {

        }
        }
    }

    @Override
    public void stop() {
        synchronized (DatabaseManager.class) {
        try {
            // Closing affects every instance; their database fields still point at the closed
            // object until openDatabase runs again.
            if(sharedDatabase != null) {
               sharedDatabase.close();
               sharedDatabase = null;
               sharedDbName = null;
            }
        } catch (Exception e) {
            Log.i("", e.getMessage());
        }
        }
    }


}
