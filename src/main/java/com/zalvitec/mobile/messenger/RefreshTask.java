/*
 * Loads chat messages on the background path, then rebuilds the chat screen layout.
 */
package com.zalvitec.mobile.messenger;

import com.zalvitec.mobile.net.CompatAsyncTask;

class RefreshTask extends CompatAsyncTask
{
  RefreshTask(MessengerManagerActivity messengermanageractivity)
  {
    this.activity = messengermanageractivity;
  }

  protected Void runTask(Void v[])
  {
    activity.loadMessages();
    return null;
  }

  protected void postResult(Void v)
  {
    // The layout rebuild touches views, so ChatLayoutRunnable is posted with runOnUiThread.
    activity.runOnUiThread(new ChatLayoutRunnable(this));
  }

  @Override
  protected Object doInBackground(Object... params) {
    return runTask((Void[])params);
  }

  @Override
  protected void onPostExecute(Object result) {

    postResult((Void)result);

  }

  final MessengerManagerActivity activity;
}
