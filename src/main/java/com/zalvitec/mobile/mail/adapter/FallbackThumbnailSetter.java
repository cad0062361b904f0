package com.zalvitec.mobile.mail.adapter;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
	 * Same order as ThumbnailSetter: the shown bitmap is recycled first, so the drawable must be a
	 * BitmapDrawable.
	 */
	public void run() {
		((BitmapDrawable) item.thumbnailView
				.getDrawable()).getBitmap().recycle();
		// A failure to decode the fallback icon is ignored, and the view is still made visible.
		try {
			int imageId = R.drawable.icon_jpg;
			item.thumbnailView.setImageBitmap(BitmapFactory
					.decodeResource(loader.owner.activity.getResources(),
							imageId));
		} catch (Exception e) {
		}
		item.thumbnailView.setVisibility(View.VISIBLE);
	}
}
