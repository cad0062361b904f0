/*
 * Puts unread messages first: an unseen message compares as -1 against a seen one, and two in the
 * same state tie at 0.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class SeenComparator implements Comparator {
	public int compareBySeen(MessageInfo msg1, MessageInfo msg2) {
		if (msg1.isSeen() && !msg2.isSeen()) {
			return 1;
		} else if (!msg1.isSeen() && msg2.isSeen()) {
			return -1;
		} else {
			return 0;
		}
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareBySeen((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
