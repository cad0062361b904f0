/*
 * A single-method callback that CustomAlertDialog calls when its OK button confirms.
 */
package com.zalvitec.mobile.control;

public interface ConfirmCallback {
	
	public void confirm();
}
