package com.zalvitec.mobile.messenger.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Base of the roster tree adapters: group rows and child rows mapped column to view, with the
 * children cursor of each group supplied by the subclass.
 */
public abstract class CursorTreeAdapterBase extends SimpleCursorTreeAdapter {

	public CursorTreeAdapterBase(Context context, Cursor cursor, int groupLayout, String[] groupFrom, int[] groupTo,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
	}
}
