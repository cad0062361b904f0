/*
 * A TextView that adds no behaviour, only the three standard constructors, so it can be created in
 * code or inflated from layout XML.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DubuRecipientTextView extends TextView {
	public DubuRecipientTextView(Context context) {
		super(context);
	}
	
	public DubuRecipientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DubuRecipientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
