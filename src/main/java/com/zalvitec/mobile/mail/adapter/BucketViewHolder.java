package com.zalvitec.mobile.mail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a bucket of images. Each bucket of images represent a folder
 * of a set of images. The class contains the necessary UI elements to display
 * the bucket info (i.e. the thumbnail, the bucket name and the number of image
 * in the bucket folder).
 * 
 */
class BucketViewHolder {
	final BucketAdapter adapter;

	ImageView thumbnail;
	TextView title;
	TextView count;
	int position;


	BucketViewHolder(BucketAdapter adapter) {
		this.adapter = adapter;
		// -1 until bindView stores the position of the row this holder shows.
		position = -1;
	}
}
