/*
 * Keeps bitmaps in per-group lists inside one static map keyed by an integer group id. addBitmap
 * creates a group's list on first use, and clearBitmaps empties that list and removes the group.
 */
package com.zalvitec.mobile.messenger.service;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache {
	
	private static SparseArray bitmapGroups = new SparseArray();
	
	public static void clearBitmaps(int groupid) {
		List bitmaps = (List) bitmapGroups.get(groupid);
		if(bitmaps != null) {
			for (Object object : bitmaps) {
			}
			while(bitmaps.size() > 0) {
				bitmaps.remove(0);
			}
			bitmapGroups.delete(groupid);
		}
	}
	
	public static void addBitmap(int groupid, Bitmap bitmap) {
		List bitmaps = (List) bitmapGroups.get(groupid);
		if(bitmaps == null) {
			bitmaps = new ArrayList();
			bitmapGroups.put(groupid, bitmaps);
		}
		// A null bitmap is not stored, but the group's empty list has already been created above.
		if(bitmap!=null) {
			bitmaps.add(bitmap);
		}
	}

}
