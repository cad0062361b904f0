/*
 * Reconciles a batch of incoming messages with the adapter's message list. Each item is looked up
 * with findMessage: items flagged DELETED remove their match if one exists, items with no match
 * are collected as new, and items with a match have their data passed to copyInto with that match.
 * Removals go straight to adapter.messages, and new items go to host.addMessages along with the
 * flag given to the constructor.
 */
package com.zalvitec.mobile.mail.adapter;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.mail.flag.MessageFlag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListBatchUpdateTask implements Runnable {

    final MailListAdapter adapter;

    private final List items;

    private final boolean flag;

    ListBatchUpdateTask(MailListAdapter adapter, final List list, boolean flag) {
        this.adapter = adapter;
        this.items = list;
        this.flag = flag;
    }

    @Override
    public void run() {
        List listToAdd = new ArrayList();
        List listToDelete = new ArrayList();

        for (Iterator it = items.iterator(); it.hasNext();) {
            MessageInfo item = (MessageInfo) it.next();
            MessageInfo dbMessage = adapter.findMessage(item);

            if (item.isSet(MessageFlag.DELETED)) {
                if (dbMessage != null)
                    listToDelete.add(dbMessage);
            } else {
                if (dbMessage == null) { // new email
                    listToAdd.add(item);
                } else {// update email
                    adapter.copyInto(item, dbMessage);
                }
            }
        }

        if (!listToDelete.isEmpty())
            adapter.messages.removeAll(listToDelete);
        // Skipped when nothing is new, so host.addMessages is never called with an empty list
        // here.
        if (!listToAdd.isEmpty())
            adapter.host.addMessages(listToAdd, flag);
    }
}
