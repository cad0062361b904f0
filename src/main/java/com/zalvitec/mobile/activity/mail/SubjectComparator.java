/*
 * Orders messages by subject alphabetically, ignoring case.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class SubjectComparator implements Comparator {
	public int compareBySubject(MessageInfo msg1, MessageInfo msg2) {
		// A null subject on either side ties at 0; e.g. apple sorts before Banana since case is
		// ignored.
		if (msg1.getSubject() != null && msg2.getSubject() != null) {
			return msg1.getSubject().compareToIgnoreCase(msg2.getSubject());
		}
		return 0;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareBySubject((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
