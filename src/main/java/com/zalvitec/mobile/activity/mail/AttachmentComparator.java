package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;

import java.util.Comparator;

/**
 * Orders messages by their attachment value; createComparator wraps it in a ReverseComparator.
 */
public class AttachmentComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		int att1 = ((MessageInfo) obj1).getAttachment();
		int att2 = ((MessageInfo) obj2).getAttachment();
		return att1 < att2 ? -1 : (att1 == att2 ? 0 : 1);
	}
}
