package com.zalvitec.mobile.utils.messenger;

import android.text.style.CharacterStyle;

/**
 * A converter for spans. 
 */
public interface SpanConverter {
    /**
     * Returns the span to install in place of `span`, over the same range and with the same flags.
     */
    CharacterStyle convert(CharacterStyle span);
}
