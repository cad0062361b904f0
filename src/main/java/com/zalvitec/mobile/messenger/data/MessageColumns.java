/*
 * Supplies the message column names as a raw list, in the order date, from_me, jid, message.
 */
package com.zalvitec.mobile.messenger.data;

import android.provider.BaseColumns;

import java.util.ArrayList;

public final class MessageColumns implements BaseColumns {

	public static ArrayList getColumns() {
		ArrayList al = new ArrayList();
		al.add("date");
		al.add("from_me");
		al.add("jid");
		al.add("message");

		return al;
	}
}
