package com.zalvitec.mobile.photo.control;

/**
 * One page of the photo pager: the zoomable view showing one photo.
 */
public class PhotoItem {

	private final ZoomImageView imageView;

	public PhotoItem(ZoomImageView imageView) {
		this.imageView = imageView;
	}

	public ZoomImageView getImageView() {
		return imageView;
	}
}
