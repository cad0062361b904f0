package com.zalvitec.mobile.control;

import android.view.View;

/**
 * Callbacks from RecipientLayout for its recipient button, its recipient views and its address
 * book button.
 */
public interface RecipientListener {
	/*
	 * When the recipient button or a recipient view is clicked
	 * @param layout
	 * @param view the recipient button
	 */
	public void onRecipientViewAction(RecipientLayout layout, View view);
	
	/*
	 * When click the address book button
	 * @param layout
	 */
	public void onRecipientAction(RecipientLayout layout);
}
