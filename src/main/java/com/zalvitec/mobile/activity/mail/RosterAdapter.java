/*
 * Expandable roster list adapter: child rows show screen name, status message and presence icon,
 * and each also shows the contact's unread count from ChatProvider. Each group's children are
 * queried from RosterProvider, filtered by OFFLINE_FILTER unless the activity's pendingSync is
 * set.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.data.RosterProvider;

public class RosterAdapter extends com.zalvitec.mobile.messenger.ui.CursorTreeAdapterBase {
	
	final MailManagerActivity activity;
	
	public RosterAdapter(MailManagerActivity mailmanageractivity, Context context) {
		super(context, null, R.layout.maingroup_row, MailManagerActivity.GROUP_CURSOR_FROM, MailManagerActivity.GROUP_CURSOR_TO,
				R.layout.mainchild_row, new String[] { "user_comp_name", "status_message", "status_mode" }, new int[] { R.id.roster_screenname, R.id.roster_statusmsg,
						R.id.roster_icon });
		activity = mailmanageractivity;
	}
	
	/**
	 * The status number is an index into PresenceMode.values(); a value outside that array throws.
	 */
	private int getStatusIcon(int i) {
		return PresenceMode.values()[i].getIconResource();
	}
	
	/**
	 * 绑定状态数据
	 */
	@Override
	protected void setViewImage(ImageView imageview, String status) {
		// The text must parse as an int; e.g. 2 shows the icon of PresenceMode.values()[2].
		imageview.setImageResource(getStatusIcon(Integer.parseInt(status)));
	}
	
	/**
	 * 绑定值
	 */
	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean flag) {
		super.bindChildView(view, context, cursor, flag);
		
		TextView textview = (TextView) view.findViewById(R.id.roster_statusmsg);
		boolean flag1;
		// An empty status message hides its view so the row has no blank line.
		if (textview.getText() == null || textview.getText().length() <= 0) {
			flag1 = false;
		} else {
			flag1 = true;
		}
		
		if (flag1) {
			textview.setVisibility(View.VISIBLE);
		} else {
			textview.setVisibility(View.GONE);
		}
		
		String jid = cursor.getString(cursor.getColumnIndex("jid"));
		// Selects rows for this jid with from_me = 0 and read = 0; the jid is bound as a selection
		// argument.
		String s = (new StringBuilder("jid = ? AND ")).append("from_me").append(" = 0 AND ")
				.append("read").append(" = 0").toString();
		// The cursor parameter is reused for the count query, so the row cursor is not read after
		// this point.
		cursor = activity.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { "count(pid)" }, s, new String[] { jid }, null);
		cursor.moveToFirst();
		TextView textview1 = (TextView) view.findViewById(R.id.roster_unreadmsg_cnt);
		textview1.setText(cursor.getString(0));
		// A count of 0 hides the badge; e.g. 3 shows 3 and is brought in front of sibling views.
		if (cursor.getInt(0) > 0) {
			textview1.setVisibility(View.VISIBLE);
		} else {
			textview1.setVisibility(View.GONE);
		}
		textview1.bringToFront();
		cursor.close();
	}
	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean flag) {
		super.bindGroupView(view, context, cursor, flag);

		// An empty group name is shown as the default group string.
		if (cursor.getString(cursor.getColumnIndexOrThrow("roster_group")).length() == 0) {
			((TextView) view.findViewById(R.id.groupname)).setText(R.string.default_group);
		}
	}
	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {
		String s = cursor.getString(cursor.getColumnIndex("roster_group"));
		String selection = "roster_group = ?";
		// With pendingSync false the selection becomes roster_group = ? AND followed by
		// OFFLINE_FILTER.
		if (!activity.pendingSync) {
			selection = (new StringBuilder(String.valueOf(selection))).append(" AND ").append(MailManagerActivity.OFFLINE_FILTER).toString();
		}
		return activity.getContentResolver().query(RosterProvider.rosterUri, MailManagerActivity.ROSTER_PROJECTION, selection, new String[] { s }, null);
	}

}
