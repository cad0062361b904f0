/*
 * Orders messages by date, oldest first, using the date's own compareTo.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class DateComparator implements Comparator {
	public int compareByDate(MessageInfo msg1, MessageInfo msg2) {
		// A null date on either side gives 0, so a ChainedComparator falls through to its next
		// comparator.
		if (msg1.getDate() != null && msg2.getDate() != null) {
			return msg1.getDate().compareTo(msg2.getDate());
		}
		return 0;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByDate((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
