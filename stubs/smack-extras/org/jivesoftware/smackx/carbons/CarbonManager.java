/*
 * Stand-in for aSmack's org.jivesoftware.smackx.carbons.CarbonManager (XEP-0280): one per
 * connection; sends the <enable/> or <disable/> IQ to the server.
 */
package org.jivesoftware.smackx.carbons;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;

public class CarbonManager {

	private static final Map<Connection, CarbonManager> instances = new WeakHashMap<Connection, CarbonManager>();

	private final Connection connection;

	private CarbonManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized CarbonManager getInstanceFor(Connection connection) {
		CarbonManager manager = instances.get(connection);
		if (manager == null) {
			manager = new CarbonManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/**
	 * Sends the request without waiting for the server's answer.
	 */
	public void sendCarbonsEnabled(final boolean enable) {
		IQ setIQ = new IQ() {
			public String getChildElementXML() {
				return "<" + (enable ? "enable" : "disable") + " xmlns=\"" + Carbon.NAMESPACE + "\"/>";
			}
		};
		setIQ.setType(IQ.Type.SET);
		connection.sendPacket(setIQ);
	}
}
