/*
 * Shows the bundled icon_jpg drawable in a PhotoItem's view when ThumbnailLoader gets no
 * media-store thumbnail; the loader posts it to its Handler, so run executes on the thread that
 * built that handler.
 */
package com.zalvitec.mobile.mail.adapter;

import android.graphics.BitmapFactory;
import android.view.View;

import com.zalvitec.mobile.messenger.R;

class FallbackThumbnailSetter implements Runnable {
	final ThumbnailLoader loader;
	private final PhotoItem item;


	FallbackThumbnailSetter(ThumbnailLoader loader, PhotoItem item) {
		this.loader = loader;
		this.item = item;
	}

	/**
	 * Same order as ThumbnailSetter: the bitmap an earlier setter showed is recycled first.
	 */
	public void run() {
		if (item.thumbnail != null)
			item.thumbnail.recycle();
		try {
			int imageId = R.drawable.icon_jpg;
			item.thumbnail = BitmapFactory
					.decodeResource(loader.owner.activity.getResources(),
							imageId);
			item.thumbnailView.setImageBitmap(item.thumbnail);
		} catch (Exception e) {
		}
		// This sits outside the try, so the view becomes visible even when decoding the icon
		// fails.
		item.thumbnailView.setVisibility(View.VISIBLE);
	}
}
