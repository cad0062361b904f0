/*
 * A tag handler that only logs the name of each tag Html passes to it, on opening and on closing,
 * and leaves the output unchanged.
 */
package com.zalvitec.mobile.control;

import android.text.Editable;
import android.text.Html;
import android.util.Log;

import org.xml.sax.XMLReader;

public class LogTagHandler implements Html.TagHandler {
	public void handleTag(boolean opening, String tag,
			Editable output, XMLReader xmlReader) {
		Log.i("Dubu Compose", tag);
	}
}
