/*
 * Wraps a raw list so that each single list call is synchronized.
 */
package com.zalvitec.mobile.bizbean.messenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPrivateInfo {
	public List list = Collections.synchronizedList(new ArrayList());
}
