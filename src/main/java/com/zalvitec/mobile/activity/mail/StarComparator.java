package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class StarComparator implements Comparator {
	/**
	 * Higher star values sort first. A null star counts as 0: it sorts after a positive one,
	 * before a negative one, and ties with 0 or another null.
	 */
	public int compareByStar(MessageInfo msg1, MessageInfo msg2) {
		int star1 = msg1.getStar() == null ? 0 : msg1.getStar();
		int star2 = msg2.getStar() == null ? 0 : msg2.getStar();
		return Integer.compare(star2, star1);
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByStar((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
