/*
 * Background thread, started by its own constructor, that takes presence updates one at a time
 * from the handler's blocking queue and handles each one before sleeping 10 ms.
 */
package com.zalvitec.mobile.messenger.service;

import org.jivesoftware.smack.packet.Presence;

class PresenceWorker extends Thread{
	final RosterChangeHandler listener;
	
	public PresenceWorker(RosterChangeHandler listener){
		this.listener = listener;
		this.start();
	}
	
	public void run(){
		while(true)
			try{
				Presence change = (Presence)(listener.presenceQueue.take());
	
				if(change != null)
					listener.handlePresence(change);
								
				sleep(10);
		} catch(Exception e){
		}
	}
}
