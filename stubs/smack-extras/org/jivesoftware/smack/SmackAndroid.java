/*
 * Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (not served for Smack 3.2.1).
 * init(Context) makes dnsjava read the current network's resolver settings, as aSmack's did.
 */
package org.jivesoftware.smack;

import android.content.Context;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null)
			instance = new SmackAndroid();
		ResolverConfig.refresh();
		Lookup.refreshDefault();
		return instance;
	}
}
