/*
 * Orders messages by uid ascending through its own compareTo; when either uid is null the pair
 * ties at 0, leaving the decision to a later comparator in a chain.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class UidComparator implements Comparator {
	public int compareByUid(MessageInfo msg1, MessageInfo msg2) {
		if (msg1.getUid() != null && msg2.getUid() != null) {
			return msg1.getUid().compareTo(msg2.getUid());
		}
		return 0;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareByUid((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
