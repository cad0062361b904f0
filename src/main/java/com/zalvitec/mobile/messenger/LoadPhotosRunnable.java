/*
 * Posted work that makes PhotoListActivity load its photo buckets.
 */
package com.zalvitec.mobile.messenger;

class LoadPhotosRunnable
  implements Runnable
{

  LoadPhotosRunnable(PhotoListActivity photolistactivity)
  {
    activity = photolistactivity;
  }

  public void run()
  {
    activity.loadBuckets();
  }

  final PhotoListActivity activity;
}
