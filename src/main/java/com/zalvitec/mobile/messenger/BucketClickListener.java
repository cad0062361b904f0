package com.zalvitec.mobile.messenger;

import android.view.View;
import android.widget.AdapterView;

import com.zalvitec.mobile.bizbean.messenger.BucketInfo;

class BucketClickListener
  implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener
{

  public BucketClickListener(PhotoListActivity activity, PhotoListActivity context)
  {
    this.activity = activity;
    this.context = context;
  }

  public void onClick(View view)
  {
    // Only the back row is handled; other views are ignored.
    if(view.getId() == R.id.back_ll)
      activity.onBackPressed();
  }

  /**
   * Derives the folder from the first image: "/sdcard/DCIM/Camera/x.jpg" with name "Camera" gives
   * "/sdcard/DCIM/Camera/". The last occurrence of the name before the file name is used.
   */
  public void onItemClick(AdapterView adapter, View view, int pos, long id)
  {
    BucketInfo bucket = activity.adapter.getBucket(pos);
    String path = bucket.getFirstImage();
    int end = path.lastIndexOf(bucket.getName(), path.lastIndexOf('/'));
    String parent = end < 0 ? path : path.substring(0, end);
    String resPath = parent + bucket.getName() + "/";
    PhotoManagerActivity.startWithBucket(context, resPath, bucket);
  }

  final PhotoListActivity activity;
  PhotoListActivity context;
}
