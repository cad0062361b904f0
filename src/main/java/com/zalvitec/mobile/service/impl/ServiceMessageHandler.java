/*
 * Runs on the looper it is given and forwards every message, unchanged, to the owning service's
 * dispatchMessage.
 */
package com.zalvitec.mobile.service.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ServiceMessageHandler extends Handler {

	final DubuAbstractService service;

	public ServiceMessageHandler(DubuAbstractService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.dispatchMessage(msg);
	}

}
