package com.zalvitec.mobile.activity;

import android.app.Activity;

import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;

/**
 * Callbacks from the contact list adapter to the fragment that hosts it.
 */
public interface ContactTabCallback {

	void onContactSelected(ContactInfo contact);

	void onGroupSelected(GroupInfo group);

	/**
	 * position is the child index where loading should continue.
	 */
	void onGroupChildSelected(GroupInfo group, int position);

	Activity getHostActivity();

	/** The hosting activity (a Fragment host satisfies it with its own getActivity). */
	Activity getActivity();

}
