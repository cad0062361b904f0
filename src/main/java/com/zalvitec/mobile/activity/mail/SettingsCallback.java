/*
 * Confirmation callback that clears all of the settings activity's cache when confirmed.
 */
package com.zalvitec.mobile.activity.mail;

import com.zalvitec.mobile.control.ConfirmCallback;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            SettingsActivity

class SettingsCallback
	implements ConfirmCallback
{

	final SettingsActivity activity;

	SettingsCallback(SettingsActivity settingsActivity)
	{
		activity = settingsActivity;
	}

	@Override
	public void confirm()
	{
		activity.clearAllCache();
	}
}
