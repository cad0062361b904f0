// Stand-in for the chips library's recipient field (com.android.ex.chips.RecipientEditTextView), which
// no registry serves. Own code, written from the app's callers (control/DubuRecipientEditText,
// control/RecipientLayout); only the members they use.
package com.android.ex.chips;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

/**
 * A field holding recipients as tokens of its text ("a@x, b@y, "), split by the tokenizer, checked
 * by the validator and completed from the adapter that the caller sets.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView
		implements AdapterView.OnItemClickListener {

	private View.OnFocusChangeListener focusListener;

	public RecipientEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	/**
	 * Called once an entry picked from the list has replaced the token being typed (followed by
	 * the tokenizer's separator): every recipient in the field is then run through the validator.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		performValidation();
	}

	/**
	 * Told of the field's focus changes besides the View's own OnFocusChangeListener, which stays
	 * free for the caller.
	 */
	public void setOnFocusListener(View.OnFocusChangeListener listener) {
		focusListener = listener;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focusListener != null) {
			focusListener.onFocusChange(this, focused);
		}
	}
}
