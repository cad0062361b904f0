/*
 * Orders messages by displaySender, ignoring case.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

public class SenderComparator implements Comparator {
	public int compareBySender(MessageInfo msg1, MessageInfo msg2) {
		// If either getSenderStr is null the pair ties at 0; otherwise displaySender decides, e.g.
		// bob sorts before Carol.
		if (msg1.getSenderStr() != null && msg2.getSenderStr() != null) {
			return msg1.displaySender.compareToIgnoreCase(msg2.displaySender);
		}
		return 0;
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareBySender((MessageInfo) obj1, (MessageInfo) obj2);
	}
}
