/*
 * Stand-in for the custom aSmack packet org.jivesoftware.smackx.packet.StreamInitiationNotify: the
 * app's own client-to-client notice about a file stream,
 * <si xmlns="http://jabber.org/protocol/si#notify" id="SESSION" state="STATE"/> in an IQ set.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class StreamInitiationNotify extends IQ {

	public static final String ELEMENT = "si";
	public static final String NAMESPACE = "http://jabber.org/protocol/si#notify";

	public enum State {
		cancel, break_state, complete, error
	}

	private String sessionID;
	private State state;

	public void setSesssionID(String id) {
		this.sessionID = id;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		if (sessionID != null)
			buf.append(" id=\"").append(StringUtils.escapeForXML(sessionID)).append("\"");
		if (state != null)
			buf.append(" state=\"").append(state.name()).append("\"");
		buf.append("/>");
		return buf.toString();
	}
}
