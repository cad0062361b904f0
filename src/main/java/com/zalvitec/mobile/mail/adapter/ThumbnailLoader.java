package com.zalvitec.mobile.mail.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handler for thumbnail loading. Loading is done fetching the thumbnails from
 * the media store. If no thumbnail is found, the default icon is set.
 * 
 */
class ThumbnailLoader extends Thread {
	private LinkedBlockingQueue queue;
	private Handler handler;
	final PhotoGridAdapter owner;


	/**
	 * Creates the Handler on the constructing thread, which must have a Looper. Every result
	 * posted below runs on that thread.
	 */
	public ThumbnailLoader(PhotoGridAdapter adapter, LinkedBlockingQueue queue) {
		this.owner = adapter;
		this.queue = queue;
		handler = new Handler();
	}

	public void run() {
		while (true) {
			try {
				// Blocks until an item is queued. An interrupt ends this thread; any other
				// exception is logged and the loop goes on.
				PhotoItem bundle = (PhotoItem)queue.take();

				Bitmap bitmap = MediaStore.Images.Thumbnails
							.getThumbnail(owner.activity
									.getContentResolver(), bundle.mediaId,
									MediaStore.Images.Thumbnails.MINI_KIND,
									null);
				if (bitmap != null) {
					handler.post(new ThumbnailSetter(this, bundle, bitmap));
				} else {
					handler.post(new FallbackThumbnailSetter(this, bundle));
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				Log.e("consumer thread", "", e);
			}
		}

	}
}
