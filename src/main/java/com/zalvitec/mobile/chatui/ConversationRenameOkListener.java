/*
 * Handles the OK button of the conversation rename dialog. When pressed, it reads the current text
 * of the dialog's EditText and passes it to MessengerChatListener.renameConversation, which stores
 * the name and shows it.
 */
package com.zalvitec.mobile.chatui;

import android.content.DialogInterface;
import android.widget.EditText;

class ConversationRenameOkListener implements DialogInterface.OnClickListener {
    private final EditText input;
	final MessengerChatListener chatListener;

    ConversationRenameOkListener(MessengerChatListener chatListener, EditText input) {
    	this.chatListener = chatListener;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        String name = input.getText().toString();
        chatListener.renameConversation(name);
    }
}
