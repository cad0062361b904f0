/*
 * Reverses a comparator by swapping its arguments, e.g. date ascending becomes date descending.
 */
package com.zalvitec.mobile.activity.mail;

import java.util.Comparator;

public class ReverseComparator implements Comparator {
	private Comparator delegate;
	
	public ReverseComparator(Comparator c1) {
		delegate = c1;
	}
	
	@Override
	public int compare(Object obj, Object obj1) {
		return delegate.compare(obj1, obj);
	}
}
