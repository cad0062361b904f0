/*
 * Reacts to roster and presence callbacks from the XMPP library. Added entries are written through
 * the roster content provider together with their group links, and jids without a cached avatar
 * flag file are queued on the service's messageQueue. Presence changes are only enqueued here; a
 * PresenceWorker later runs handlePresence on its own thread. A sender with no roster entry is
 * treated as a chat room and produces a member join or leave broadcast. Any other sender updates
 * the contact's stored presence and vCard keys.
 */
package com.zalvitec.mobile.messenger.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.utils.TextHelper;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

class RosterChangeHandler implements RosterListener {
	final XmppConnection service;
	/**
	 * True until the first processEntries call finishes, so the stale-entry cleanup and the first
	 * onConnected run only once.
	 */
	private boolean firstLoad;
	/**
	 * Filled by presenceChanged on the library's thread and drained by the PresenceWorker.
	 */
	BlockingQueue presenceQueue;
	private PresenceWorker presenceWorker;
	private boolean running;
	
	RosterChangeHandler(XmppConnection service){
		this.service = service;
		firstLoad = true;
		presenceQueue = new LinkedBlockingQueue();
		// The queue is created on the line above because the worker starts inside its constructor
		// and reads presenceQueue straight away.
		presenceWorker = new PresenceWorker(this);
		running = true;
	}
	
	/**
	 * Inserts the group row and reads the new id from the last path segment of the returned URI,
	 * then links it to the contact. Linking is skipped when either id is 0, for example when an
	 * insert returns null. Exceptions such as a non-numeric segment are swallowed.
	 */
	private void insertContactGroup(String group, int contactId){
		try {
			ContentValues values = service.rosterGroupValues(group);
			Uri uri = service.contentResolver.insert(RosterProvider.groupsUri, values);
			int groupId = 0;
			if(uri != null) {
				groupId = Integer.parseInt(uri.getLastPathSegment());
			}
			if(groupId != 0 && contactId != 0) {
				ContentValues groupsRosterValues = new ContentValues();
				groupsRosterValues.put("group_id", groupId);
				groupsRosterValues.put("contact_id", contactId);
				service.contentResolver.insert(RosterProvider.groupsRosterUri, groupsRosterValues);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * For each jid, builds a row from the roster entry, queues an avatar request if needed,
	 * inserts the contact and rewrites its group links.
	 */
	private void processEntries(Collection entries, boolean added){
		service.debugLog("entriesAdded(" + entries + ")");
		
		ContentValues[] cvArray = new ContentValues[entries.size()];
		
		Iterator iter = entries.iterator();
		
		int i = 0;
		
		while (iter.hasNext()) {
			
			String entry = (String) iter.next();
			RosterEntry rosterEntry = service.roster.getEntry(entry);
			ContentValues values = service.rosterEntryToValues(rosterEntry);
			if(added){
				// Entries passed in as added start with all three status columns at 0.
				values.put("status_mode", 0);
				values.put("status_mode_mobile", 0);
				values.put("status_mode_web", 0);
			}
			
			cvArray[i++] = values;
			
			// Contacts without a cached avatar flag file are queued for an image request
			if(!service.pendingList.contains(rosterEntry.getUser())&&!service.messageQueue.contains(rosterEntry.getUser())){
				
				final String fileImage = "/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava/"+rosterEntry.getUser()+".flag";
				File f = new File(fileImage);
				
				if(!f.exists())
					service.pendingList.add(rosterEntry.getUser());
			}
			
			
			Uri insertedContactUri = service.contentResolver.insert(RosterProvider.rosterUri, values);
			int contactId = 0;
			if(insertedContactUri != null) {
				// contactId stays 0 when the insert returns null, and insertContactGroup then
				// skips the link.
				contactId = Integer.parseInt(insertedContactUri.getLastPathSegment());
			}
										 					
			// Old links are deleted first, so the groups written below replace the contact's
			// earlier group set instead of adding to it.
			service.contentResolver.delete(RosterProvider.groupsRosterUri, "contact_id=?", new String[]{String.valueOf(contactId)});
			// A contact with no roster groups is linked to a fixed default group name.
			if(rosterEntry.getGroups().size() == 0) {
		 		insertContactGroup("PAB\\DMC_66700335719D_System_General", contactId);
		 	}
			
			/**
		  	 * Add the roster group to the database
		  	 */
		  	Collection rosterGroups = rosterEntry.getGroups();
		  	
		  	Iterator iterator = rosterGroups.iterator();
		  	
		  	while (iterator.hasNext()){
		  		
		  		RosterGroup rosterGroup = (RosterGroup) iterator.next();
		  		insertContactGroup(rosterGroup.getName(), contactId);
		  		
		  	}
		}
		
		if(this.firstLoad){
			// Only on the first load
			service.deleteMissingRosterEntries();
			this.firstLoad = false;
			if(service.serviceCallBack != null) {
				service.serviceCallBack.onConnected();
			}
		}
		
		// Jids collected in this call move to messageQueue, and clearing pendingList afterwards
		// means it only ever holds the current pass.
		service.messageQueue.addAll(service.pendingList);
		
		service.pendingList.clear();
		
		service.debugLog("entriesAdded() done");
	}
	
	
	/**
	 * Runs on the worker thread. If the bare jid has no roster entry, the presence is handled as a
	 * chat room member event and the method returns early.
	 */
	final void handlePresence(Presence presence){
		
		service.debugLog("presenceChanged(" + presence.getFrom() + "): " + presence);
		String bareJid = service.bareJid(presence.getFrom());
		String resource = service.resourceOf(presence.getFrom());
		
		
		RosterEntry entry = service.roster.getEntry(bareJid);
		
		if(entry == null){
			// Group chat presence: the resource is the Base64-encoded "jid/nick" of the member
			byte[] nickEnc = Base64.decode(resource, Base64.DEFAULT);
			String decodedNickName = (new String(nickEnc));
			// For example, a decoded "alice@host/phone" gives memberJid "alice@host". A decoded
			// string without '/' makes substring throw, and the worker's catch swallows that.
			String memberJid = decodedNickName.substring(0, decodedNickName.indexOf("/"));
			RosterEntry memberEntry = service.roster.getEntry(memberJid);

			Iterator joinedRooms = MultiUserChat.getJoinedRooms(service.connection, bareJid);
			// Putting the decoded room ids into a set drops duplicates before they are joined with
			// commas; rooms a and b give "a,b", and no rooms give "".
			final Set roomJoinedSet = new HashSet();
			String roomJoined = "";

			while (joinedRooms.hasNext()) {
				roomJoinedSet.add(TextHelper.decodeJid((String)joinedRooms.next()));
			}
			
			String[] roomidArray = (String[]) roomJoinedSet.toArray(new String[roomJoinedSet.size()]);
			for (int i = 0; i < roomidArray.length; i++) {
				if(i==0)
					roomJoined = roomidArray[0];
				else
					roomJoined += ","+roomidArray[i];
			}
			service.updateRoomMembers(roomJoined, bareJid);

			String stateChat;
			// available means "joined". unavailable, with no status text and memberJid not in the
			// joined set, means "left". Any other case sends an empty state.
			if(presence.getType() == Presence.Type.available){
				stateChat = "joined";	
			}else if(presence.getType() == Presence.Type.unavailable && !roomJoinedSet.contains(memberJid) && presence.getStatus() == null){
				// Reject pending group file transfers of the member who left
				if (service.groupFileIdsByJid.containsKey(memberJid)) {
					List groupFileIds = (List) service.groupFileIdsByJid.get(memberJid);
					if(groupFileIds != null && groupFileIds.size() > 0) {
						for(Long fileId : (List<Long>) groupFileIds) {
							// A transfer is finished only when the file id maps to a key that has
							// a live stream and that stream is a GroupFileTransfer; each finished
							// transfer is broadcast for the room as "reject".
							if (service.fileIdToKey.containsKey(fileId) && service.fileStreamsByKey.containsKey(service.fileIdToKey.get(fileId))) {
								AbstractFileTransfer fileTransfer = (AbstractFileTransfer) service.fileStreamsByKey.get(service.fileIdToKey.get(fileId));
								if (fileTransfer instanceof GroupFileTransfer) {
									fileTransfer.finishTransfer(bareJid);
									service.broadcastSendFileStatus(bareJid, "reject", fileId.longValue());
								}
							}
						}
						stateChat = "left";
					} else {
						stateChat = "left";
					}
				} else {
					stateChat = "left";
				}
			}else{
				stateChat = "";
			}
			
			String displayName = service.rosterEntryToValues(memberEntry).get("user_personal_name").toString();
			service.broadcastGroupChatEvent(memberJid, stateChat, displayName, bareJid, resource);
			return;
		}

		// For a roster contact, this path broadcasts the image status, stores the presence for
		// this resource, notifies the callback and then checks the vCard keys.
		service.sendImageStatusBroadcast(bareJid);
		
		service.updatePresenceInDb(entry, resource, presence, bareJid);
		
		service.serviceCallBack.onConnected();
	
		updateVCardInfo(presence);
	}
	
	/**
	 * Compares the modify and photo values in the vcard-temp:x:update extension with the
	 * modify_key and photo_key stored for this jid under the current account. A presence without
	 * that extension changes nothing.
	 */
	private void updateVCardInfo(Presence presence){
		String bareJid = service.bareJid(presence.getFrom());
		
		DefaultPacketExtension defaultPacketExtension = (DefaultPacketExtension) presence.getExtension("x", "vcard-temp:x:update");
		
		if (defaultPacketExtension != null){
			String modify = defaultPacketExtension.getValue("modify");
			String photo = defaultPacketExtension.getValue("photo"); 
				
			String modifyLastVisit = "";
			String photoLastVisit = "";
			
			Cursor cursor = service.contentResolver.query(RosterProvider.rosterUri, null,
					"main_result.jid=? AND main_result.user=?", new String[] { bareJid,
						DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName() }, null);
			if (cursor != null && cursor.moveToFirst()) {
				
				// A missing column yields "" instead of a failed lookup.
				modifyLastVisit = (cursor.getColumnIndex("modify_key") >= 0) ? cursor.getString(cursor.getColumnIndex("modify_key")) : "";
				photoLastVisit = (cursor.getColumnIndex("photo_key") >= 0) ? cursor.getString(cursor
					.getColumnIndex("photo_key")) : "";
					
			}
			// The cursor is closed whether or not a row was found.
			if (cursor != null) {
				cursor.close();
			}

			// If the stored photo_key is "abc" and the presence carries "abd", the jid is queued
			// and the new keys are saved. An empty or missing value triggers this on every such
			// presence.
			if((modify == null || "".equals(modify)) || (!modify.equals(modifyLastVisit)) || (photo == null || "".equals(photo)) || (!photo.equals(photoLastVisit))){
				service.messageQueue.add(bareJid);				
				
				ContentValues values = new ContentValues();
				values.put("modify_key", modify);
				values.put("photo_key", photo);
				service.contentResolver.update(RosterProvider.rosterUri, values, "jid = ? AND user = ?",
					new String[] { bareJid, DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName() });
			}
		}
	}
	
	@Override
	public void entriesAdded(Collection arg0) {
		// Every entry in the added collection goes through processEntries with added set, so its
		// status columns are reset to 0.
		processEntries(arg0, true);
	}

	@Override
	public void entriesDeleted(Collection arg0) {
		// Deletes each listed jid's stored row, then notifies the callback once for the whole
		// batch.
		service.debugLog("entriesDeleted(" + arg0 + ")");
		Iterator iter = arg0.iterator();
		while (iter.hasNext()) {
			String user = (String) iter.next();
			/**
			 * Delete from database
			 */
			service.deleteRosterEntryFromDB(user);
		}
		service.serviceCallBack.onConnected();
	}

	@Override
	public void entriesUpdated(Collection arg0) {
		// Rereads each jid's current entry from the roster and updates its stored row, then
		// notifies the callback once.
		service.debugLog("entriesUpdated(" + arg0 + ")");
		
		Iterator iter = arg0.iterator();
		while (iter.hasNext()) {
			
			String user = (String) iter.next();
			
			RosterEntry entry = service.roster.getEntry(user);
			
			service.updateRosterEntry(entry, null);
			
		} 
		service.serviceCallBack.onConnected();
	}

	/**
	 * Only enqueues the change, so the library's listener thread does not wait for database or
	 * broadcast work.
	 */
	@Override
	public void presenceChanged(Presence change) {
		// Handled on the background worker thread
		presenceQueue.add(change);
	}
	
}
