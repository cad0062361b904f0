/*
 * Holder for one's own image rows that show the group send file layout; kind 0 marks the row as
 * mine.
 */
package com.zalvitec.mobile.chatlist;

import com.zalvitec.mobile.control.messenger.GroupSendFileLayout;

public class GroupSendHolder extends ImageItemHolder {
    public GroupSendHolder(MessageListAdapter adapter) {
        super(adapter);
        this.kind = 0;
    }
    public GroupSendFileLayout groupFileLayout;
}
