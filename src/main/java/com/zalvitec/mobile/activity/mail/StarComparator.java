package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class StarComparator implements Comparator {
	/**
	 * Higher star values sort first. A null star sorts after a positive one, and two nulls tie.
	 */
	public int compareByStar(MessageInfo msg1, MessageInfo msg2) {
		if (msg1.getStar() == null && msg2.getStar() == null) {
			return 0;
		} else if (msg1.getStar() == null && msg2.getStar() != null && msg2.getStar() > 0) {
			return 1;
		} else if (msg1.getStar() != null && msg1.getStar() > 0 && msg2.getStar() == null) {
			return -1;
		} else {
			return msg2.getStar().compareTo(msg1.getStar());
		}
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByStar((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
