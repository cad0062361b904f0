package com.zalvitec.mobile.messenger.service;

/**
 * Forwards each stub call to service.chatService. The method names differ on the two sides, so
 * each mapping holds only as written. While chatService is null the calls are dropped, except in
 * connectAccount.
 */
class ServiceCallbackForwarder extends XMPPChatServiceStub {

	final DubuMessengerService service;

	ServiceCallbackForwarder(DubuMessengerService service) {
		super();
		this.service = service;
	}
	
	// - Hàm đổi trạng thái cua chate
	@Override
	public void setMessageStatus(long packetId, int status) {
		if (service.chatService != null)
			service.chatService.scheduleTask(packetId, status);
	}

	@Override
	public void sendMessageWithId(long recId, int status, String to,
			String message) {
		if (service.chatService != null)
			service.chatService.scheduleNotification(recId, status, to, message);

	}

	@Override
	public void leaveRoom(String room) {
		// This goes to the service itself, so it runs even when there is no chat service.
		service.clearRoomState(room);

	}

	@Override
	public boolean isConnected() {
		// Returns false instead of throwing while no chat service exists.
		return service.chatService != null ? service.chatService.isConnected() : false;
	}

	@Override
	public void joinRoom(String room, String nickName) {
		if (service.chatService != null)
			service.chatService.grantAdmin(room, nickName);
	}

	@Override
	public void connectAccount(String account, String status) {
		// Without a chat service the values are passed to XmppConnection.insertIncomingMessage
		// instead of being dropped.
		if (service.chatService != null) {
			service.chatService.updateNickname(account, status);
		} else {
				XmppConnection.insertIncomingMessage(service.getContentResolver(), account, status);
		}
	}

	@Override
	public void kickMember(String room, String member) {
		if (service.chatService != null)
			service.chatService.setPrivacy(room, member);
	}

	@Override
	public void sendPresence(String address, String extra) {
		if (service.chatService != null)
			service.chatService.setRole(address, extra);
	}

	@Override
	public void setNickname(String room, String nickName) {
		if (service.chatService != null)
			service.chatService.revokeAdmin(room, nickName);

	}

	@Override
	public void sendMessage(String jid, String msg, long sentTime) {
		if (service.chatService != null)
			service.chatService.sendDelayedMessage(jid, msg, sentTime);
	}

	@Override
	public void sendFileInfo(String jid, String fileLink) {
		if (service.chatService != null)
			service.chatService.acceptInvite(jid, fileLink);
	}

	@Override
	public void changeRoomSubject(String room, String subject) {
		if (service.chatService != null)
			service.chatService.declineInvite(room, subject);
	}

	@Override
	public void inviteMembers(String room, String[] selected) {
		if (service.chatService != null)
			service.chatService.setMembers(room, selected);
	}

}
