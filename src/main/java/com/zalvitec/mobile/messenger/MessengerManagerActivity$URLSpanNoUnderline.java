/*
 * An underline span whose drawing turns underlining back off after the base class sets it, so the
 * marked text shows plain.
 */
package com.zalvitec.mobile.messenger;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

class MessengerManagerActivity$URLSpanNoUnderline extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint paramTextPaint) {
		super.updateDrawState(paramTextPaint);
		paramTextPaint.setUnderlineText(false);
	}
}
