package com.zalvitec.mobile.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.messenger.BucketInfo;
import com.zalvitec.mobile.mail.adapter.BucketAdapter;
import com.zalvitec.mobile.messenger.service.BitmapCache;

/**
 * Shows the device's photo albums as a list, with one row per MediaStore image bucket. onCreate
 * wires the adapter and BucketClickListener to the list and the back area, then posts
 * LoadPhotosRunnable on the UI thread. loadBuckets fills the adapter from a grouped query over
 * external images, and onDestroy clears cached bitmaps and recycles the views.
 */
public class PhotoListActivity extends BaseActivity {

	private ListView listView;
	private BucketClickListener listener;
	BucketAdapter adapter;

	public static void launch(Context context) {
		Intent localIntent = new Intent(context, PhotoListActivity.class);
		context.startActivity(localIntent);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.photo_list_view);

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_ll);
		this.listView = ((ListView) findViewById(R.id.list_view));
		this.listener = new BucketClickListener(this, this);
		this.adapter = new BucketAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.listener);
		backLayout.setOnClickListener(this.listener);

		runOnUiThread(new LoadPhotosRunnable(this));
	}

	@Override
	protected void onDestroy() {

		BitmapCache.clearBitmaps(7);
		recycleView(findViewById(R.id.photo_list_view));

		super.onDestroy();
	}

	public void loadBuckets() {

		// "mounted" is Environment.MEDIA_MOUNTED. Without mounted storage the adapter stays empty.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			return;
		}

		// The extra column counts the images in each bucket, read back below as "total".
		String[] columns = {
				"*, count(bucket_id) as total" };
		Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// The selection closes the WHERE clause so that rows are grouped per bucket
		Cursor cursor = getContentResolver().query(localUri, columns,
				" 1) GROUP BY (bucket_id", null,
				"bucket_display_name");

		Log.i("ListingImages", " query count=" + cursor.getCount());

		// An empty result skips the loop and the adapter refresh, but the cursor is still closed.
		if (cursor.moveToFirst()) {

			int bucket_name_key = cursor
					.getColumnIndex("bucket_display_name");

			int bucket_id_key = cursor.getColumnIndex("bucket_id");

			int date_taken_key = cursor.getColumnIndex("datetaken");

			int data_key = cursor.getColumnIndex("_data");

			int total_key = cursor.getColumnIndex("total");

			do {

				String bucket_name = cursor.getString(bucket_name_key);

				String buckeId = cursor.getString(bucket_id_key);

				String key2 = cursor.getString(date_taken_key);

				String key3 = cursor.getString(data_key);

				int num = cursor.getInt(total_key);

				BucketInfo bucket = new BucketInfo();
				// The bucket's image path comes from the _data column of the row chosen for that
				// bucket's group. The bucket id column is parsed as an int, so a non-numeric value
				// would throw.
				bucket.setFirstImage(key3);
				bucket.setName(bucket_name);
				bucket.setTotal(num);
				bucket.setBuckeId(Integer.parseInt(buckeId));
				this.adapter.addBucket(bucket);

				Log.i("ListingImages", " bucket=" + bucket_name
						+ "  date_taken=" + key2 + ",  display name=" + key3);

			} while (cursor.moveToNext());

			// Refreshed once after all buckets are added, not once per row.
			this.adapter.notifyDataSetChanged();
		}
		cursor.close();
	}
}
