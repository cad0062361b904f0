/*
 * Turns member join and leave broadcasts for the open group room into notice rows at the end of
 * the message list, then re-reads the room's member list from the roster provider. Broadcasts for
 * another room, for the user's own id, or with a blank name or status post nothing. When a file
 * share is pending, a retry thread is started and the flag is cleared so it starts once.
 */
package com.zalvitec.mobile.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.messenger.data.RosterProvider;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

// 监听群成员变化
class GroupMembershipReceiver extends BroadcastReceiver {
    GroupMembershipReceiver(MessengerManagerActivity activity) {
        this.activity = activity;
    }

    final MessengerManagerActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String memberName = intent.getStringExtra("name");
        String status = intent.getStringExtra("status");
        String memberId = intent.getStringExtra("jid");
        String groupRoom = intent.getStringExtra("room_name");
        // The user's own id, compared with the broadcast jid so that the user's own joins and
        // leaves post no notice.
        String selfId =
                DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
        // A join posts a notice only when addUniqueMember returns false, and addUniqueMember is
        // called only for joins because the status test before it short-circuits; any other status
        // passes this test.
        if (!StringUtils.isBlank(memberName) && groupRoom.equals(activity.roomJid)
                && !(selfId.equals(memberId))
                && (!status.equals("joined") || !activity.addUniqueMember(memberId))
                && !StringUtils.isBlank(status)) {
            String message;
            if (status.equals("joined")) {
                message =
                        activity.getString(R.string.html_format, memberName,
                                activity.getString(R.string.joined_group));
            } else {
                message =
                        activity.getString(R.string.html_format, memberName,
                                activity.getString(R.string.left_group));
            }
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setNotifyGroup(true);
            messageInfo.setHtmlMessage(message);
            messageInfo.setTime(new Date());
            activity.messageAdapter.messages.add(messageInfo);
            activity.messageAdapter.notifyDataSetChanged();
            // Selecting the count scrolls to the new notice at the end.
            activity.messageList.setSelection(activity.messageAdapter.getCount());
            // Re-reads the room's member list after the change. If no row is found, currentJid
            // keeps its old value.
            Cursor cursor =
                    activity.getContentResolver().query(RosterProvider.groupsChatUri, null, null,
                            new String[] {activity.roomJid}, null);
            if (cursor.moveToFirst()) {
                activity.currentJid =
                        cursor.getString(cursor.getColumnIndex("chat_members"));
            }
            cursor.close();
            if (activity.isShareFile) {
                new Thread(new DelayedRetryTask(this)).start();
                activity.isShareFile = false;
            }
        }
    }
}
