/*
 * Shows a non-cancelable progress dialog for sharing a file with the selected contacts, looks up
 * its text, bar and cancel button, creates the activity's result alert dialog and starts a
 * ShareFileRunnable thread that performs the sends. The cancel button's CancelClickListener and
 * the thread share this object's fields and the activity's flags.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvitec.mobile.control.CustomAlertDialog;
import com.zalvitec.mobile.messenger.R;

public class ShareFileDialog {
    final AddressBookActivity activity;
    
    ProgressBar progressBar;
    TextView sendingText;
    ImageView cancelButton;
    
    ProgressDialog dialog;
    Activity context;
    
    /**
     * Percent value written by the sending thread in steps of 5 and copied to progressBar by
     * ProgressUpdater.
     */
    float progress;

    public ShareFileDialog(final AddressBookActivity activity, Activity context) {
        super();
       
        this.activity = activity;
        
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    public void showSendingDialog() {
        dialog.show();
        dialog.setCancelable(false);
        // The layout is set after show(), and the findViewById calls below depend on it being in
        // place.
        dialog.setContentView(R.layout.share_file_dialog);

        sendingText = (TextView) dialog.findViewById(R.id.sending_text);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        cancelButton = (ImageView) dialog.findViewById(R.id.send_cancel_btn);
        // Created before the thread starts, because the thread's success and failure updaters show
        // this dialog and the failure path checks it for null.
        activity.dialog = new CustomAlertDialog(context);
        
        new Thread(new ShareFileRunnable(this)).start();

        cancelButton.setOnClickListener(new CancelClickListener(this));
    }
}
