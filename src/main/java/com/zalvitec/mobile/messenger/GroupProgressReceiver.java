/*
 * Applies group file-send progress broadcasts to the message model and, when the message's row is
 * on screen, to its row view. Command 1 installs a fresh member list, each member at zero
 * progress. Command 2 sets one member's progress.
 */
package com.zalvitec.mobile.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.chatlist.GroupSendHolder;
import com.zalvitec.mobile.control.messenger.transfer.TransferItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class GroupProgressReceiver extends BroadcastReceiver {

  GroupProgressReceiver(MessengerManagerActivity messengermanageractivity)
  {
    activity = messengermanageractivity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String jid = intent.getStringExtra("jid");
    float progress = intent.getFloatExtra("progress", 0.0F);
    long id = intent.getLongExtra("messageId", 0L);
    int command = intent.getIntExtra("command", 0);
    // sendList is comma separated; for example, "a,b" yields two TransferItems with ids "a" and
    // "b", at progress 0, with looked-up names. A blank value leaves list null.
    String pendingGroupMembers = intent.getStringExtra("sendList");
    List list = null;
    if(!StringUtils.isBlank(pendingGroupMembers))
    {
      list = new ArrayList();
      String parts[] = pendingGroupMembers.split(",");
      String jids[] = parts;
      int count = jids.length;
      for(int j = 0; j < count; j++)
      {
        String personalJid = jids[j];
        TransferItem transfer = new TransferItem();
        transfer.setId(personalJid);
        transfer.setProgress(0.0F);
        transfer.setUserName(activity.lookupPersonalName(personalJid));
        list.add(transfer);
      }

    }
    // A missing messageId defaults to 0. If no message matches, nothing changes.
    MessageInfo mi = activity.messageAdapter.findMessageById(id);
    if(mi != null)
    {
      if(command == 1)
      {
        mi.setShowGroupLayout(true);
        // On command 1 this replaces any earlier list, with null when sendList was blank.
        mi.setGroupProgressInfos(list);
      } else
      if(command == 2)
      {
        List infos = mi.getGroupProgressInfos();
        // A null list is walked as empty, so an unknown member changes nothing. Only the first
        // member whose id equals jid is updated.
        Iterator iterator = infos == null ? new ArrayList().iterator() : infos.iterator();
        do
        {
          if(!iterator.hasNext())
            break;
          TransferItem transInfo = (TransferItem)iterator.next();
          if(transInfo.getId().equals(jid))
          {
            transInfo.setProgress(progress);
            break;
          }
        } while(true);
      }
      int firstVisiblePos = activity.messageList.getFirstVisiblePosition();
      int lastVisiblePos = activity.messageList.getLastVisiblePosition();
      // The row index maps to a child by subtracting the first visible position. For example,
      // index 12 with rows 10 to 15 shown is child 2.
      int index = activity.findMessagePosition(id);
      if(index >= firstVisiblePos && index <= lastVisiblePos)
      {
        View view = activity.messageList.getChildAt(index - firstVisiblePos);
        GroupSendHolder holder = (GroupSendHolder)view.getTag();
        if(command == 1)
        {
          // With a null list the model still changes but the row view keeps its old list.
          if(list != null)
          {
            holder.groupFileLayout.setList(list);
            holder.groupFileLayout.requestLayout();
          }
        } else
        if(command == 2)
          holder.groupFileLayout.updateProgress(jid, progress);
      }
    }
  }

  final MessengerManagerActivity activity;
}
