/*
 * Shows one inflated row per TransferItem of a file sent to a group, each row tagged with its
 * item's id and holding a progress bar and a cancel button. setList keeps the caller's list object
 * rather than a copy, and rebuilds the rows in list order, so row index and list index line up.
 * updateProgress and removeTransfer rely on that: they find a row by tag, then use the item at
 * that row's index. Cancelling a row asks the hosting MessengerManagerActivity to cancel the
 * transfer for messageId, then drops the row, the list entry and the stored transfer entry.
 */
package com.zalvitec.mobile.control.messenger;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvitec.mobile.control.messenger.transfer.TransferItem;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupSendFileLayout extends LinearLayout implements View.OnClickListener {

    private List list = new ArrayList();
    private static String TAG = "GROUP SEND FILE LAYOUT";
    private long messageId;

    public GroupSendFileLayout(Context context) {
        super(context);
        init();
    }

    public GroupSendFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Progress is a fraction turned into whole percent rounded up, e.g. 0.423 gives 43; the
     * matching item is updated too, so a rebuild shows the same value. Unknown ids are ignored,
     * and an index past the list's end is only logged.
     */
    public void updateProgress(String id, float progress) {
        final View view = findViewWithTag(id);
        if (view != null) {
            final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
            int pr = (int)Math.ceil(progress*100);
            pb.setProgress(pr);
            view.requestLayout();

            int index = indexOfChild(view);
            try {
                if (((TransferItem) list.get(index)).getId() != null && ((TransferItem) list.get(index)).getId().equals(id)) {
                    ((TransferItem) list.get(index)).setProgress(progress);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }
    }

    private void rebuildViews() {
        this.removeAllViews();

        // A null or empty list leaves the layout without rows.
        if (list == null || list.size() == 0) return;

        TransferItem info;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = null;
        ProgressBar pb;
        for (Object aList : list) {
            info = (TransferItem) aList;

            layout = (LinearLayout) inflater.inflate(R.layout.group_single_transfer_layout, null, false);
            pb = (ProgressBar) layout.findViewById(R.id.progress_bar);
            pb.setProgress((int) Math.ceil(info.getProgress() * 100));

            ((TextView) layout.findViewById(R.id.tv_userName)).setText(info.getUserName());

            View cancel = layout.findViewById(R.id.send_cancel_btn);
            cancel.setOnClickListener(this);

            // This tag is how updateProgress, onClick and removeTransfer find the row again.
            layout.setTag(info.getId());
            this.addView(layout);
        }
    }

    public List getList() {
        return list;
    }

    public long getMessageId() {
        return messageId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_cancel_btn:
                // The button sits two levels below the row root, whose tag holds the transfer id;
                // the context must be a MessengerManagerActivity for the cast to succeed.
                View item = (View)v.getParent().getParent();
                String id = (String)item.getTag();
                ((MessengerManagerActivity)this.getContext()).cancelTransfer(messageId, id);
                removeTransfer(id);
                // Stored entries are keyed by the message id as a string.
                MessengerUtils.removeTransferEntry(getContext(), "" + messageId, id);
                break;
        }
    }

    /**
     * Removes the row tagged with the given id and its matching list entry.
     */
    private void removeTransfer(String id) {
        View item;
        item = findViewWithTag(id);
        if (item != null) {
            int index = indexOfChild(item);
            // The list entry goes only when the item at the row's index has the same id, which
            // keeps rows and list aligned.
            if (((TransferItem) list.get(index)).getId() != null && ((TransferItem) list.get(index)).getId().equals(id)) {
                list.remove(index);
            }
            removeView(item);
        }
    }

    public void setList(List list) {
        this.list = list;
        rebuildViews();
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
