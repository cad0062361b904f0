package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class StarComparator implements Comparator {
	/**
	 * Higher star values sort first. A null star counts as 0: it sorts after a positive one,
	 * before a negative one, and ties with 0 or another null.
	 */
	public int compareByStar(MessageInfo msg1, MessageInfo msg2) {
		if (msg1.getStar() == null && msg2.getStar() == null) {
			return 0;
		} else if (msg1.getStar() == null && msg2.getStar() != null && msg2.getStar() > 0) {
			return 1;
		} else if (msg1.getStar() != null && msg1.getStar() > 0 && msg2.getStar() == null) {
			return -1;
		} else if (msg1.getStar() == null) {
			return msg2.getStar() < 0 ? -1 : 0;
		} else if (msg2.getStar() == null) {
			return msg1.getStar() < 0 ? 1 : 0;
		} else {
			return msg2.getStar().compareTo(msg1.getStar());
		}
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByStar((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
