/*
 * Base of every chat row holder, and at the same time the click, long click and touch listener for
 * views in that row. Each handler reads its message through the adapter at the stored position, so
 * bindMessage must set the position before any event arrives. Clicks are routed by view id to
 * dialogs or to attachment opening in the hosting activity, which is cast to
 * MessengerManagerActivity. A touch on message text looks for a CustomSpan under the finger and
 * fires it on release.
 */
package com.zalvitec.mobile.chatlist;

import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.messenger.MessageInfo;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

public class MessageItemListener implements android.view.View.OnClickListener,
        android.view.View.OnLongClickListener,
        android.view.View.OnTouchListener {
    final MessageListAdapter adapter;
    /**
     * Checked by getView before a recycled view is reused, so a holder built for one side is never
     * rebound as the other.
     */
    public int kind;
    public int position;

    public MessageItemListener(MessageListAdapter adapter){
        this.adapter = adapter;
        kind = 0;// 0 is mine; 1 is others; 2 is separator; 3 is notice
        // -1 until bindMessage sets it; an event handled before that would pass -1 to getMessage.
        position = -1;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        MessageInfo message = this.adapter.getMessage(this.position);
        if (id == R.id.chat_item_beside_layout) {
            // The dialog depends on what the beside area holds. A request container opens resend
            // for one's own messages and accept or reject for others' messages. Otherwise a cancel
            // button opens the send or receive dialog.
            if ((message.isMine()) && (view.findViewById(R.id.request_ctn) != null)) {
                ((MessengerManagerActivity) this.adapter.activity).showResendDialog(
                        R.id.dialog_request_or_delete, message);
            } else if ((!message.isMine())
                    && (view.findViewById(R.id.request_ctn) != null)) {
                ((MessengerManagerActivity) this.adapter.activity).showAcceptRejectDialog(
                        R.id.dialog_accept_or_reject, message);
            } else if (view.findViewById(R.id.cancel_btn) != null) {
                ((MessengerManagerActivity) this.adapter.activity).showSendReceiveDialog(
                        R.id.cancel_btn, this.adapter.getMessage(this.position));
            }
        } else if (id == R.id.chat_item_image) {
            if (this.adapter.activity instanceof MessengerManagerActivity) {
                ((MessengerManagerActivity) this.adapter.activity).openAttachment(message);
            }
        } else if (id == R.id.chat_item_avatar_img) {
            // One's own avatar opens the contact dialog for the signed-in account's user name; any
            // other avatar opens it for the contact's email.
            if (message.isMine()) {
                ((MessengerManagerActivity) this.adapter.activity)
                        .showContactDialog(DubuMessengerApplication.getInstance()
                                .getAccountInfo().getUserName());
            } else {
                ((MessengerManagerActivity) this.adapter.activity).showContactDialog(message
                        .getContactInfo().getEmail());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Stays false, so the long click is reported as not consumed even when the message menu is
        // shown.
        boolean ret = false;
        int id = view.getId();
        if (id == R.id.chat_item_message) {
            ((MessengerManagerActivity) this.adapter.activity).showMessageMenu(this.adapter
                    .getMessage(this.position));
        }
        return ret;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        int i = view.getId();
        boolean result = false;
        if (i == R.id.chat_item_message) {
            CharSequence text = ((TextView) view).getText();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            TextView textView = (TextView) view;
            int action = motionevent.getAction();
            if ((action == MotionEvent.ACTION_UP)
                    || (action == MotionEvent.ACTION_DOWN)) {
                // Moves the touch point into the text layout's coordinates by removing the padding
                // and adding the scroll. For example, a touch at x 50 with left padding 10 and
                // scroll 0 gives layout x 40.
                int x = ((int) motionevent.getX());
                int y = ((int) motionevent.getY());
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();
                x += textView.getScrollX();
                y += textView.getScrollY();
                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                MessengerUtils.CustomSpan[] spans = spannable
                        .getSpans(offset, offset, MessengerUtils.CustomSpan.class);
                // A span under the finger claims both down and up, so the view does not handle the
                // down itself. Only the up fires the span, and only the first span found. Touches
                // away from a span return false and get normal handling.
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(textView);
                    }
                    result = true;
                }
            }
        }
        return result;
    }
}
