package com.zalvitec.mobile.mail.adapter;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.messenger.BucketInfo;
import com.zalvitec.mobile.messenger.PhotoListActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for list of bucket in the photo list screen. It contains the method
 * to bind the bucket to the layout item.
 * 
 */
public class BucketAdapter extends BaseAdapter {
	/**
	 * Reads and the add in addBucket both use the list's own lock.
	 */
	public List items = Collections.synchronizedList(new ArrayList());
	private PhotoListActivity activity;


	public BucketAdapter(PhotoListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loads the MICRO_KIND thumbnail of the bucket's first image. The view is cleared first, so on
	 * any exception or a null result it shows no image rather than an earlier bucket's.
	 */
	private void loadThumbnail(BucketInfo bucket, BucketViewHolder bundle) {
		bundle.thumbnail.setImageBitmap(null);
		try {
			Bitmap thumbnail = 
						MediaStore.Images.Thumbnails
							.getThumbnail(activity
															.getContentResolver(),
															MessengerUtils.getMediaIdForPath(activity, bucket.getFirstImage()),
															MediaStore.Images.Thumbnails.MICRO_KIND, null); 
			 // Called before the null check, so a null result reaches the cache too.
			 BitmapCache.addBitmap(7, thumbnail);
			
			if (thumbnail != null)
				bundle.thumbnail
						.setImageBitmap(thumbnail);
		} catch (Exception e) {
		}
	}

	/**
	 * Return the BucketInfo at the given position.
	 * 
	 * @param position the position of the BucketInfo to retrieve.
	 * @return the BucketInfo present at the position.
	 */
	public BucketInfo getBucket(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return (BucketInfo) items.get(position);
	}

	/**
	 * Bind the BucketInfo at the given position to the layout item.
	 * 
	 * @param position  the position of the BucketInfo to bind.
	 * @param bundle  the item where bucket informations must be bound.
	 */
	public void bindView(int position, BucketViewHolder bundle) {
		BucketInfo bucket = (BucketInfo) items.get(position);
		// Recorded before the null check. A null bucket leaves the row's earlier text and image in
		// place.
		bundle.position = position;
		if (bucket != null) {
			bundle.title.setText(bucket.getName());
			// Converted to text because setText with an int is read as a resource id.
			bundle.count
					.setText(new StringBuilder().append("").append(bucket.getTotal()).toString());
			loadThumbnail(bucket, bundle);
		}
	}

	/**
	 * Add the specified bucket in the adapter items.
	 * 
	 * @param bucket  the bucket to add.
	 */
	public void addBucket(BucketInfo bucket) {
		synchronized (items) {
			items.add(bucket);
		}
	}

	/**
	 * Return the number of items in the bucket list.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getBucket(position);
	}

	@Override
	public long getItemId(int position) {
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.photo_list_item,
					parent, false);
		}
		// A holder is built only when the view carries none, and setTag below stores it for reuse.
		BucketViewHolder holder = (BucketViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new BucketViewHolder(this);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.title = (TextView) convertView
					.findViewById(R.id.type_photo_title);
			holder.count = (TextView) convertView
					.findViewById(R.id.number_of_photo);
		}
		bindView(position, holder);
		convertView.setTag(holder);
		return convertView;
	}
}
