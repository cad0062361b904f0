/*
 * Base for database access objects: it keeps the context, this instance's name and a database
 * handle, while the shared database name and SQLiteDatabase are static and so common to every
 * instance. SqliteDatabaseManager opens sharedDatabase and copies it into database.
 */
package com.zalvitec.mobile.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseManager {

    protected String name;
    protected static String sharedDbName = null;
    private final Lock readLock;
    private final Lock writeLock;
    protected static SQLiteDatabase sharedDatabase = null;
    protected SQLiteDatabase database;
    protected Context context;

    private ThreadLocal connectionHolder = new ThreadLocal<SQLiteDatabase>();

    public DatabaseManager(final Context context, final String sharedDbName, final String name) {
        // A fair lock hands access to waiting threads roughly in arrival order; this pair belongs
        // to one instance only.
        ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
        readLock = readWriteLock.readLock();
        writeLock = readWriteLock.writeLock();
        this.context = context;
        this.name = name;
        // Each new instance overwrites the shared name for all instances.
        DatabaseManager.sharedDbName = sharedDbName;
    }

    public void bindContext(Context context) {
        this.context = context;
    }

    public void closeCursor(final Cursor cur) {
        if (cur != null) {
            cur.close();
        }
    }

    public void onResult(String sharedDbName) {
        DatabaseManager.sharedDbName = sharedDbName;
    }

    public void onError(String name) {
        this.name = name;
    }

}
