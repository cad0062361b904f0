/*
 * Shifts a value by position: 0 subtracts 3, 2 adds 3, and 1 or any other value leaves it
 * unchanged. For example, applyShift(10, 0) returns 7. Both adjust methods delegate to applyShift.
 */
package com.zalvitec.mobile.net;

public class OffsetUtils {
	public static int adjustOffset(int offset, int position) {
		return applyShift(offset, position);
	}
	
	public static int adjustIndex(int index, int position) {
		return applyShift(index, position);
	}
	
	public static int applyShift(int offset, int position) {
		int result = offset;
		
		switch (position) {
		case 1:
			break;
		case 0:
			result = offset - 3;
			break;
		case 2:
			result = offset + 3;
		default:
			break;
		}
		
		return result;
	}
}
