/*
 * An EditTextPreference whose summary shows its current text, falling back to its original summary
 * when the text is null or empty.
 */
package com.zalvitec.mobile.messenger.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

public class EditTextPreferenceWithValue extends EditTextPreference {

	CharSequence defaultSummary;

	private boolean defaultSummaryCaptured;

	public EditTextPreferenceWithValue(Context context) {
		super(context);
	}

	public EditTextPreferenceWithValue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the first call records the original summary, so clearing the field later restores that
	 * summary instead of leaving it blank; binding and setText both call this to keep the summary
	 * in step.
	 */
	private void updateSummary(String text) {
		if (!defaultSummaryCaptured) {
			defaultSummaryCaptured = true;
			defaultSummary = getSummary();
		}

		if (text == null || text.length() == 0) {
			setSummary(defaultSummary);
		} else {
			setSummary(text);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		updateSummary(getText());
	}

	@Override
	public void setText(String text) {
		super.setText(text);

		updateSummary(text);
	}

}
