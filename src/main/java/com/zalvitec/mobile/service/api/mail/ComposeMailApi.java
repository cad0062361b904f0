/*
 * Declares two operations on a ComposeMessageInfo: compose returns a ComposeResultInfo, while
 * saveMessage returns nothing.
 */
package com.zalvitec.mobile.service.api.mail;

import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeResultInfo;

public interface ComposeMailApi {

	ComposeResultInfo compose(ComposeMessageInfo compose);

	void saveMessage(ComposeMessageInfo compose);
}
