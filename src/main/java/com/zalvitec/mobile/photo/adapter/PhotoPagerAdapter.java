package com.zalvitec.mobile.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitec.mobile.photo.control.PhotoItem;
import com.zalvitec.mobile.photo.control.ZoomImageView;

import java.util.List;

/**
 * One page per photo path. A page's bitmap is decoded when the page is created, scaled down to
 * about the screen size, and recycled when the page is destroyed.
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> paths;
	private final SparseArray<PhotoItem> items = new SparseArray<PhotoItem>();

	public PhotoPagerAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	/**
	 * Returns null for a position whose page is not created.
	 */
	public PhotoItem getPhotoItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ZoomImageView imageView = new ZoomImageView(context);
		Bitmap bitmap = decode(paths.get(position));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PhotoItem item = new PhotoItem(imageView);
		items.put(position, item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ZoomImageView imageView = ((PhotoItem) object).getImageView();
		container.removeView(imageView);
		items.remove(position);
		Drawable d = imageView.getDrawable();
		imageView.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((PhotoItem) object).getImageView() == view;
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int max = Math.max(metrics.widthPixels, metrics.heightPixels);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
