/*
 * Combines several comparators into one: each pair goes through the list's comparators in order,
 * and the first nonzero result decides.
 */
package com.zalvitec.mobile.activity.mail;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChainedComparator implements Comparator {
	private List comparators;
	
	public ChainedComparator(List list) {
		comparators = list;
	}
	
	@Override
	public int compare(Object obj, Object obj1) {
		// Stays 0 for an empty list, so every pair then compares equal.
		int i = 0;
		Iterator iterator = comparators.iterator();
		
		Comparator comparator;
		do {
			if (!iterator.hasNext())
				break;
			comparator = (Comparator) iterator.next();
			i = comparator.compare(obj, obj1);
		} while (i == 0);
		
		return i;
	}
}
