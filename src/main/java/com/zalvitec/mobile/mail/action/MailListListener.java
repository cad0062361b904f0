/*
 * Routes mail list screen events to a MailListController: toolbar buttons, rating stars, row taps
 * and long presses, pull-to-refresh and scrolling. A refresh from the pull gesture or from the
 * refresh button goes through canRefresh first. Scrolling keeps a few fields across calls:
 * onScrollStateChanged records the scroll state that onScroll reads, and onScroll records the item
 * count and switches the list mode near its end. reset clears the recorded position and the
 * loading flag.
 */
package com.zalvitec.mobile.mail.action;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.mail.MailBoxMoveToActivity;
import com.zalvitec.mobile.activity.mail.MailListController;
import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.activity.mail.MailSearchActivity;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.view.OnRefreshListener;
import com.zalvitec.mobile.view.PullToRefreshListView;

public class MailListListener implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CompoundButton.OnCheckedChangeListener, OnRefreshListener {

    private MailListController listActivity;
    /**
     * Holds the totalItemCount seen by the first onScroll call while initialScroll was true; reset
     * sets it back to 0.
     */
    private int lastFirstVisible = 0;
    /**
     * True until the next onScroll has recorded the item count; set back to true when an active
     * scroll comes near the end of the list.
     */
    private boolean initialScroll = true;
    /**
     * Latest state from onScrollStateChanged; onScroll requires it to be non-idle before re-arming
     * initialScroll.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean pendingRefresh = false;
    /**
     * Read through isLoading by onScroll's end-of-list check and cleared by reset.
     */
    private boolean loading = false;

    public MailListListener(MailListController listController) {
        listActivity = listController;

    }

    private void refreshList() {
        listActivity.refreshAll();
    }

    /**
     * A refresh is allowed while the controller has not loaded everything, or while it still
     * reports that it can load more.
     */
    private boolean canRefresh() {
        return !listActivity.isAllLoaded() || listActivity.isCanLoadMore();
    }

    /**
     * <p>
     * Refresh event handler of PullToRefreshListView
     * </p>
     * 
     */
    @Override
    public void onRefresh(final AbsListView listView) {
        if (canRefresh()) {
            // LAYOUT_ALT is in force only while refreshAll runs and is set back to LAYOUT_DEFAULT
            // before onRefresh returns; when canRefresh is false the pull does nothing.
            listActivity.setLayoutMode(MailListController.LAYOUT_ALT);
            refreshList();
            listActivity.setLayoutMode(MailListController.LAYOUT_DEFAULT);
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isLoading() {
        return loading;
    }

    public void reset() {
        lastFirstVisible = 0;
        loading = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mail_list_compose_btn:
                // Compose new mail
                Intent addressbook = new Intent(listActivity.getActivity(), AddressBookActivity.class);
                listActivity.getActivity().startActivity(addressbook);
                break;

            case R.id.mail_list_delete_btn:
                listActivity.deleteSelectedMessages();
                break;

            case R.id.mail_list_forward_btn:
                // Forward message(s)
                listActivity.forwardSelectedMessages();
                break;

            // The read or unread mode comes from the tag of the button's textViewTab child, which
            // must hold a numeric string; a missing tag throws NullPointerException and
            // non-numeric text NumberFormatException.
            case R.id.mail_list_mark_read_unread_btn:
                // Parse string to get MODE
                int mode = Integer.parseInt(view.findViewById(R.id.textViewTab).getTag().toString());
                // Update selected message status
                listActivity.updateSelectedSeen(mode);
                break;

            // Started with request code 1, so the chosen folder comes back through the host
            // activity's onActivityResult with that code.
            case R.id.mail_list_move_to_btn:
                // Move message(s) to folder
                Intent moveToIntent = new Intent(listActivity.getActivity(), MailBoxMoveToActivity.class);

                // open intent with callback
                listActivity.getActivity().startActivityForResult(moveToIntent, 1);
                break;

            case R.id.mail_list_rate_btn:
                // Rate message ui
                listActivity.toggleRateList();
                break;

            case R.id.mail_list_refresh_btn:
                // Refresh the mail list
                if (canRefresh()) {
                    refreshList();
                }
                break;
            case R.id.chat_edit_btn:
                listActivity.switchEditMode("MailListEditAdapter");
                break;
            // A CheckBox has already toggled when its click listener runs, so 6 means the box is
            // now checked and 7 unchecked; the title is updated before the selection.
            case R.id.mail_list_check_all_btn:
                // Toggle check unheck button
                int directFlag = ((CheckBox) view).isChecked() ? 6 : 7;
                listActivity.updateTitleStatus(directFlag);
                listActivity.handleSelectAll(directFlag);
                break;

            // Each star applies its rating to the selected messages, 0 clearing it, and then
            // collapses the rate list.
            case R.id.rate_star0:
                // un-rate message
                listActivity.updateSelectedMessages(0);
                listActivity.toggleRateList();
                break;
            case R.id.rate_star1:

                // rate 1 message
                listActivity.updateSelectedMessages(1);
                listActivity.toggleRateList();
                break;
            case R.id.rate_star2:
                // rate 2
                listActivity.updateSelectedMessages(2);
                listActivity.toggleRateList();
                break;
            // The host is cast, so this button must only be used on MailManagerActivity.
            case R.id.mail_list_mailbox_btn:
                // mail manager: list mail box
                ((MailManagerActivity)listActivity.getActivity()).openCloseMenu(null);
                break;
            case R.id.mail_list_search_btn:
                // Open search view
                MailSearchActivity.start(listActivity.getActivity(), listActivity.getCurrentFolder());
                break;
            // rateListExpanded is static and shared by every MailListController, so the footer
            // reads whatever state was last set on it.
            case R.id.mail_list_footer:
                // Collapse the rate list if it is expanded
                if (MailListController.rateListExpanded) {
                    listActivity.toggleRateList();
                }
                break;
            default:
                break;
        }

    }

    /**
     * In practice the row must contain both the id view and the uid view; empty text in them still
     * passes, and the message is then looked up by position in the controller's adapter.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View rowView, int position, long id) {
        // Open the chat if the row includes mailid and mailuid
        if (rowView.findViewById(R.id.mail_list_item_id) != null
                && ((TextView) rowView.findViewById(R.id.mail_list_item_id)).getText().toString() != null
                && ((TextView) rowView.findViewById(R.id.mail_list_item_uid)).getText().toString() != null) {
            // Retrieve data from current position object
            MessageInfo email = listActivity.getAdapter().getMessage(position);
            if (email != null) {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Group chats pass their chat key and other messages pass null; the intent handed
                // over carries CLEAR_TOP.
                MessengerManagerActivity.startWithSharedRoom(listActivity.getActivity(), i, email.getMesId(), email.isGroupChat() ? email.getChatKey() : null);
                
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View rowView, int position, long id) {
        // Long presses are ignored while a pull-to-refresh list is refreshing; returning true in
        // every case consumes the press, so no item click follows it.
        if (!(parent instanceof PullToRefreshListView)
                || !((PullToRefreshListView) parent).isRefreshing()) {

            listActivity.selectMessage(position);
        }
        return true;
    }

    /**
     * Implement Scroll Listener.
     * 
     */

    @Override
    public void onScroll(AbsListView list, int curPosition, int fetchNumber, int maxPosition) {
        // The parameters follow OnScrollListener's order: first visible item, visible item count
        // and total item count.
        if (initialScroll) {
            if (maxPosition == lastFirstVisible) {
            }
            initialScroll = false;
            lastFirstVisible = maxPosition;
        }

        // Switches to MODE_REFRESH when fewer than 2 items remain below the visible window: total
        // 50, first visible 45 and 4 visible give 50 - 45 - 4 = 1, while first visible 40 gives 6
        // and changes nothing. This runs on every callback, including the first one for a list
        // shorter than the screen.
        if ((maxPosition - curPosition - fetchNumber) < 2) {
            // Change list mode
            listActivity.setListMode(MailListController.MODE_REFRESH);
        }

        // Re-arms initialScroll only during an active touch or fling near the end while nothing is
        // loading, so the next callback records the item count again.
        if (fetchNumber > 0 && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!initialScroll && (maxPosition - curPosition - fetchNumber) < 2 && !isLoading()) {
                // prepare lookUpAhead.
                initialScroll = true;

            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before forwarding so onScroll can tell idle from active scrolling; the controller
        // gets the raw state through setChatMode.
        this.scrollState = scrollState;

        listActivity.setChatMode(scrollState);
    }
}
