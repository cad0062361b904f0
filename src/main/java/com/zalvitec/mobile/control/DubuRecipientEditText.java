/*
 * A recipient chips field whose autocomplete choices become chips in an attached RecipientLayout
 * instead of being handled by the base view.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.android.ex.chips.RecipientEditTextView;

public class DubuRecipientEditText extends RecipientEditTextView {
	
	private RecipientLayout recipientLayout = null;
	
	public DubuRecipientEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Process selected item in auto complete list
	private void selectItem(int position) {
		// The item's string form is added and the typed text cleared only when both the item and
		// the RecipientLayout exist; otherwise the click does nothing.
		Object item = getAdapter().getItem(position);
		if (item != null && recipientLayout != null) {
			recipientLayout.addRecipientQuietly(String.valueOf(item));
			
			this.setText("");
		}
	}

	public RecipientLayout getRecipientLayout() {
		return recipientLayout;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectItem(position);
	}
	
	public void setRecipientLayout(RecipientLayout recipientLayout) {
		this.recipientLayout = recipientLayout;
	}
}
