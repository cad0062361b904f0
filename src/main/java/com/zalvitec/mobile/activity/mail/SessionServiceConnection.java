/*
 * On connecting to the chat service, wraps the binder in a ChatSessionManager with an empty second
 * argument and stores it as the activity's messageSender; disconnecting only logs.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvitec.mobile.messenger.chat.ChatSessionManager;
import com.zalvitec.mobile.messenger.service.XMPPChatServiceStub;

class SessionServiceConnection implements ServiceConnection {
	final MailManagerActivity activity;
	
	SessionServiceConnection(MailManagerActivity mailmanageractivity) {
		activity = mailmanageractivity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("DubuMessenger.ManagerActivity", "called onServiceConnected()");
		// Replaced on each reconnect and not cleared on disconnect.
		activity.messageSender = new ChatSessionManager(XMPPChatServiceStub.asInterface(service), "");
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i("DubuMessenger.ManagerActivity", "called onServiceDisconnected()");
	}
}
