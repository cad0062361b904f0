/*
 * Confirmation callback that deletes the owning popup's current chat history once the user
 * confirms.
 */
package com.zalvitec.mobile.control;

class DeleteChatAction implements ConfirmCallback {

    final CustomPopupDialog owner;

    DeleteChatAction(CustomPopupDialog dialog) {
        owner = dialog;
    }

    @Override
    public void confirm() {
        owner.deleteChatHistory();
    }

}
