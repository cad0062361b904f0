/*
 * Binder stub that exposes the service's roster and connection operations to clients, mostly by
 * forwarding to the service's smackable. Calls that can throw ServiceException catch it, show its
 * message as an error and log it, so the client never receives it. Listeners are registered on the
 * service's rosterCallbacks list, and a null listener is ignored.
 */
package com.zalvitec.mobile.messenger.service;

import com.zalvitec.mobile.messenger.XmppRosterCallback;
import com.zalvitec.mobile.messenger.exceptions.ServiceException;

class ServiceBinder extends XMPPRosterServiceStub {

    final DubuMessengerService service;

    ServiceBinder(DubuMessengerService service) {
        this.service = service;
    }

    @Override
    public int getRosterVersion() {
        // Reports connection state as a number: 2 when smackable exists and is connected, 1 while
        // a demanded connection is being made, 0 otherwise.
        if(service.smackable != null && service.smackable.isConnected())
            return 2;
        else
            return service.connectionDemanded.get() && service.isConnecting() ? 1 : 0;
    }

    @Override
    public void connect() {
        service.connect();
    }

    @Override
    public void disconnect() {
        service.connectionDemanded.set(true);
        service.doConnect();
    }

    @Override
    public void refreshRoster() {
        service.smackable.refreshRoster();
        service.onRosterRefreshed();
    }

    @Override
    public void addContact(String jid, String alias, String group) {
        try {
            service.smackable.addRosterItem(jid, alias, group);
        } catch (ServiceException er) {
            service.showError(er.getMessage());
            service.logError("exception in addRosterItem(): " + er.getMessage());
        }
    }

    @Override
    public void removeContact(String jid) {
        service.smackable.removeContact(jid);
    }

    @Override
    public void blockContact(String jid) {
        try {
            // Blocking is done by removing the roster item.
            service.smackable.removeRosterItem(jid);
        } catch (ServiceException er) {
            service.showError(er.getMessage());
            service.logError("exception in removeRosterItem(): " + er.getMessage());
        }
    }

    @Override
    public void moveContact(String jid, String toGroup) {
        service.smackable.moveContact(jid, toGroup);
    }

    @Override
    public void renameContact(String jid, String newName) {
        try {
            service.smackable.moveRosterItemToGroup(jid, newName);
        } catch (ServiceException er) {
            service.showError(er.getMessage());
            service.logError("exception in moveRosterItemToGroup(): " + er.getMessage());
        }
    }

    @Override
    public void updateGroup(String groupName, String newGroupName) {
        try {
            service.smackable.renameRosterItem(groupName, newGroupName);
        } catch (ServiceException er) {
            service.showError(er.getMessage());
            service.logError("exception in renameRosterItem(): " + er.getMessage());
        }
    }

    @Override
    public void deleteGroup(String group) {
        service.smackable.deleteGroup(group);
    }

    @Override
    public void addListener(XmppRosterCallback listener) {
        if (listener != null) {
            service.rosterCallbacks.register(listener);
        }
    }

    @Override
    public void removeListener(XmppRosterCallback listener) {
        if (listener != null) {
            service.rosterCallbacks.unregister(listener);
        }
    }

    @Override
    public String getUserName() {
        // Joins userName and userHost with nothing between them; a null userName gives null
        // whatever userHost holds.
        return service.userName != null ? service.userName + service.userHost : null;
    }
}
