/*
 * Runs the refresh scheduled by RosterObserver, or reschedules itself 500 ms later while
 * AppState.state is not 1.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.messenger.AppState;

class RosterRefreshTask
	implements Runnable
{

	final RosterObserver observer;

	RosterRefreshTask(RosterObserver rosterObserver)
	{
		observer = rosterObserver;
	}

	@Override
	public void run()
	{
		if (AppState.state == 1){
			// Groups reload only while refreshCount is 0 or 1; later runs only show loading. A
			// reload exception returns before the count is incremented.
			if (observer.refreshCount <= 1)
				try
				{
					observer.activity.folderNavigator.reloadGroups(true);
				}
				catch(Exception exception) {
					return;
				}
			observer.activity.folderNavigator.showLoading(true);
			observer.refreshCount = 1 + observer.refreshCount;
		}else{
			// Not ready yet: try again later
			observer.activity.handler.removeCallbacks(observer.refreshTask);
			observer.activity.handler.postDelayed(observer.refreshTask, 500L);
		}
	}
}
