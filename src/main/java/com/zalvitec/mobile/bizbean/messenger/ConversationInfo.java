package com.zalvitec.mobile.bizbean.messenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of messages between a user and another user, plus their total number
 * of unread messages.
 * 
 */
public class ConversationInfo {
	public List messages = Collections.synchronizedList(new ArrayList());
	/**
	 * Plain field, not derived from messages; callers must keep it in step themselves.
	 */
	public int totalUnread;
}
