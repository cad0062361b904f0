/*
 * Sorts rows of login information by the mail address each row displays, ignoring case. It works
 * through the raw Comparator interface, so it suits any sort over a list of LinearLayout rows.
 */
package com.zalvitec.mobile.activity.mail;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.messenger.R;

import java.util.Comparator;

class LoginInfoMailComparator
	implements Comparator
{

	final LoginInformationActivity activity;

	LoginInfoMailComparator(LoginInformationActivity loginActivity)
	{
		activity = loginActivity;
	}

	/**
	 * Reads the login_info_mail TextView from each row and compares the texts without case. For
	 * example, "alice@a" sorts before "Bob@b". A row lacking that view gives a null view and a
	 * NullPointerException.
	 */
	public int compareMailAddresses(LinearLayout ll0, LinearLayout ll1)
	{
		TextView txtView0 = (TextView)ll0.findViewById(R.id.login_info_mail);
		TextView txtView1 = (TextView)ll1.findViewById(R.id.login_info_mail);

		return txtView0.getText().toString().compareToIgnoreCase(txtView1.getText().toString());
	}

	@Override
	public int compare(Object obj0, Object obj1)
	{
		// Both arguments are cast to LinearLayout, so any other element type throws
		// ClassCastException.
		return compareMailAddresses((LinearLayout)obj0, (LinearLayout)obj1);
	}
}
