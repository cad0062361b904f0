/*
 * An Html.ImageGetter that maps emoticon image sources found in HTML to numbered drawable
 * resources. Each image is drawn at its intrinsic size, or shrunk to three quarters of that size
 * when the getter was built with LARGE_SCALE, so a 40x40 icon becomes 30x30.
 */
package com.zalvitec.mobile.chatui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zalvitec.mobile.messenger.R;

public class EmoticonImageGetter implements Html.ImageGetter {

	private Activity activity;
	private int scale;

	public static int SMALL_SCALE = 1;
	public static int LARGE_SCALE = 2;

	public EmoticonImageGetter(Activity activity, int scale) {
		this.activity = activity;
		this.scale = scale;
	}

	@Override
	public Drawable getDrawable(String source) {
		// For a source like "img/ico_07.png", the text after "ico_" is "07.png". Cutting at the
		// dot gives "07", and dropping one leading zero gives "7", so index becomes 7 and the
		// drawable id is ico_01 plus 6. A source without "ico_", or without a dot after it, leaves
		// index at -1 and returns null.
		int index = -1;

		// parse image index
		if (source.indexOf("ico_") != -1) {
			index = source.indexOf("ico_");
			source = source.substring(index + 4);
			index = source.indexOf(".");
			if (index != -1) {
				source = source.substring(0, index);
				if (source.startsWith("0")) {
					source = source.substring(1);
				}
				index = Integer.parseInt(source);
			} else {
				index = -1;
			}
		}

		// return image
		if (index == -1) {
			return null;
		}
		try {
			Resources res = activity.getResources();
			// emoticon drawables are numbered consecutively from this resource id
			Drawable d = res.getDrawable(index - 1 + R.drawable.ico_01);
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();

			if (scale == LARGE_SCALE) {
				w = w * 3 / 4;
				h = h * 3 / 4;
			}

			d.setBounds(0, 0, w, h);
			return d;
		} catch (Exception e) {
			return null;
		}
	}

}
