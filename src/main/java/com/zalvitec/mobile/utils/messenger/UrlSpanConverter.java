/*
 * Adapts spans for replaceSpans: convert casts each one to URLSpan and returns a CustomSpan with
 * the same URL, so it only fits URLSpan input.
 */
package com.zalvitec.mobile.utils.messenger;

import android.text.style.CharacterStyle;
import android.text.style.URLSpan;

/**
 * Converts URLSpans to CustomSpans.   
 */
public class UrlSpanConverter implements SpanConverter {
	@Override
	public CharacterStyle convert(CharacterStyle span) {
		return toCustomSpan((URLSpan)span);
	}

	public MessengerUtils.CustomSpan toCustomSpan(URLSpan span) {
		return new MessengerUtils.CustomSpan(span.getURL());
	}
}
