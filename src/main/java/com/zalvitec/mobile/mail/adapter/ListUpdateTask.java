/*
 * Runs the same match-by-findMessage pass as the batch task, but routes the results through
 * adapter and host methods inside one try block. Matches of DELETED-flagged items go to
 * adapter.deleteMessages, unmatched items go to host.addMessages, and matched items are refreshed
 * through copyInto. A notifyDataSetChanged call follows only when some existing entry was
 * refreshed. Any exception stops the pass and is logged, not rethrown.
 */
package com.zalvitec.mobile.mail.adapter;

import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.mail.flag.MessageFlag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListUpdateTask implements Runnable {

    final MailListAdapter adapter;

    private final List items;

    private final boolean flag;

    ListUpdateTask(MailListAdapter adapter, final List list, boolean flag) {
        this.adapter = adapter;
        this.items = list;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            List listToAdd = new ArrayList();
            List listToDelete = new ArrayList();
            // Set once any existing entry is refreshed, so the list is redrawn once after the loop
            // rather than once per item.
            boolean hasUpdateList = false;
            List messages = new ArrayList();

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
                        hasUpdateList = true;
                    }
                }
            }
            if (!listToDelete.isEmpty())
                adapter.deleteMessages(listToDelete);

            // Called even when listToAdd is empty, unlike the delete step above.
            adapter.host.addMessages(listToAdd, flag);

            if (hasUpdateList) {
                adapter.adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // If a later step throws, the deletions already applied are kept; the stack trace goes
            // to the log.
            Log.e("Dubu Mail List", e.getMessage(), e);
        }
    }
}
