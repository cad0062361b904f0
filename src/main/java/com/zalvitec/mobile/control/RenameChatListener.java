/*
 * Positive-button handler for the rename prompt: when Ok is pressed it reads the EditText's
 * current text and passes it, possibly empty, to the owning popup's renameChat.
 */
package com.zalvitec.mobile.control;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameChatListener implements DialogInterface.OnClickListener {

    final CustomPopupDialog owner;
    private final EditText input;

    RenameChatListener(CustomPopupDialog dialog, EditText in) {
        owner = dialog;
        this.input = in;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String newConversationName = input.getText().toString();
        owner.renameChat(newConversationName);
    }

}
