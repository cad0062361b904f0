/*
 * Applies a SettingResultInfo to the settings screen. It saves the used-storage value, then clears
 * the current signature if the new list lacks the selected id. Finally it replaces the stored
 * signatures and reloads the current signature and the list. An exception is logged and skips the
 * remaining steps.
 */
package com.zalvitec.mobile.activity.mail;

import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.SettingResultInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;

import java.util.Iterator;
import java.util.List;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            SettingsActivity

class SettingsSaveTask
	implements Runnable
{

	final SettingsActivity activity;
	private final SettingResultInfo info;
	private final int selectedSignatureId;

	SettingsSaveTask(SettingsActivity settingsActivity, SettingResultInfo resultInfo, int signatureId)
	{
		activity = settingsActivity;
		info = resultInfo;
		selectedSignatureId = signatureId;
	}

	@Override
	public void run()
	{
		try
		{
			activity.settingService.saveSettingByIndex(activity.account.getUserName(), 5, Long.valueOf(info.getUsedStorage()));
			List<SignatureResultInfo> signatureList = info.getSignatureList();
			boolean found = false;
			// A selected id of 0, or a null or empty list, skips the check and leaves the current
			// signature as it is.
			if (selectedSignatureId != 0 && signatureList != null && signatureList.size() > 0){
				SignatureResultInfo signature;
				for (Iterator<SignatureResultInfo> iterator = signatureList.iterator(); iterator.hasNext();)
				{
					signature = iterator.next();
					if (!signature.getSignatureId().equals(selectedSignatureId))
						continue;
					found = true;
					break;
				}

				// The selected signature no longer exists
				if (!found)
					activity.setSignature(null, false);
			}
			// Stored before the two reload calls, which then show the current signature and fill
			// the list from signatureList.
			activity.settingService.replaceSignatures(signatureList, activity.account);
			activity.loadSignature();
			activity.loadSignatureList(signatureList);
		}
		catch (Exception e)
		{
			Log.e("Dubu Mail Settings", "", e);
		}
	}
}
