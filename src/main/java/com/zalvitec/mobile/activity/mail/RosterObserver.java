/*
 * Merges content-change notifications into a single RosterRefreshTask on the activity's handler.
 * Each change cancels the pending task and posts it again: at once when AppState.state is 1,
 * otherwise after 500 ms.
 */
package com.zalvitec.mobile.activity.mail;

import android.database.ContentObserver;
import android.util.Log;

import com.zalvitec.mobile.messenger.AppState;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            MailManagerActivity

class RosterObserver extends ContentObserver
{

	final MailManagerActivity activity;
	Runnable refreshTask;
	/**
	 * Never reset in this class; RosterRefreshTask reads it and adds one to it.
	 */
	int refreshCount;

	public RosterObserver(MailManagerActivity rosterActivity)
	{
		super(rosterActivity.handler);
		refreshCount = 0;
		refreshTask = new RosterRefreshTask(this);
		activity = rosterActivity;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		Log.d("DubuMessenger.ManagerActivity", "RosterObserver.onChange: " + selfChange);
		activity.handler.removeCallbacks(refreshTask);
		if (AppState.state == 1)
			activity.handler.post(refreshTask);
		else
			activity.handler.postDelayed(refreshTask, 500L);
	}
}
