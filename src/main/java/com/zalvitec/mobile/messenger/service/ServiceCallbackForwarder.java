/*
 * Implements the service stub by forwarding each call to the service's chatService, and does
 * nothing when chatService is null. There are three exceptions: leaveRoom goes to clearRoomState
 * regardless, isConnected reports false, and connectAccount has a fallback. The chatService method
 * reached is the one named in each body, which need not match the stub method's own name.
 */
package com.zalvitec.mobile.messenger.service;

class ServiceCallbackForwarder extends XMPPChatServiceStub {

	/**
	 * Every forward reads this service's chatService field at call time, so each call follows
	 * whatever chat service the service holds at that moment.
	 */
	final DubuMessengerService service;

	ServiceCallbackForwarder(DubuMessengerService service) {
		super();
		this.service = service;
	}
	
	// - Hàm đổi trạng thái cua chate
	@Override
	public void setMessageStatus(long packetId, int status) {
		if (service.chatService != null)
			service.chatService.answerFileOffer(packetId, status);
	}

	@Override
	public void sendMessageWithId(long recId, int status, String to,
			String message) {
		if (service.chatService != null)
			service.chatService.cancelTransfer(recId, status, to, message);

	}

	@Override
	public void leaveRoom(String room) {
		// Unlike the other calls, this does not depend on chatService being present.
		service.clearRoomState(room);

	}

	@Override
	public boolean isConnected() {
		return service.chatService != null ? service.chatService.isConnected() : false;
	}

	@Override
	public void joinRoom(String room, String nickName) {
		if (service.chatService != null)
			service.chatService.joinOrCreateRoom(room, nickName);
	}

	@Override
	public void connectAccount(String account, String status) {
		// Without a chat service the values are passed to XmppConnection.insertOutgoingMessage
		// instead of being dropped.
		if (service.chatService != null) {
			service.chatService.sendChatMessage(account, status);
		} else {
				XmppConnection.insertOutgoingMessage(service.getContentResolver(), account, status);
		}
	}

	@Override
	public void kickMember(String room, String member) {
		if (service.chatService != null)
			service.chatService.leaveRoom(room, member);
	}

	@Override
	public void sendPresence(String address, String extra) {
		if (service.chatService != null)
			service.chatService.sendGroupMessage(address, extra);
	}

	@Override
	public void setNickname(String room, String nickName) {
		if (service.chatService != null)
			service.chatService.inviteNewMembers(room, nickName);

	}

	@Override
	public void sendMessage(String jid, String msg, long sentTime) {
		if (service.chatService != null)
			service.chatService.sendFilesTo(jid, msg, sentTime);
	}

	@Override
	public void sendFileInfo(String jid, String fileLink) {
		if (service.chatService != null)
			service.chatService.sendMulticastMessage(jid, fileLink);
	}

	@Override
	public void changeRoomSubject(String room, String subject) {
		if (service.chatService != null)
			service.chatService.sendGroupFiles(room, subject);
	}

	@Override
	public void inviteMembers(String room, String[] selected) {
		if (service.chatService != null)
			service.chatService.setMembers(room, selected);
	}

}
