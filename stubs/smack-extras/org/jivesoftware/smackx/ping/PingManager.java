/*
 * Stand-in for aSmack's org.jivesoftware.smackx.ping.PingManager (XEP-0199): one per connection,
 * answers pings from the server or other entities with an IQ result and announces urn:xmpp:ping.
 */
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;

public class PingManager {

	private static final Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();

	private final Connection connection;
	/** Least time between two pings this client sends; kept as set. */
	private long pingMinimumInterval;

	private PingManager(final Connection connection) {
		this.connection = connection;
		ProviderManager.getInstance().addIQProvider(Ping.ELEMENT, Ping.NAMESPACE, new PingProvider());
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (sdm != null)
			sdm.addFeature(Ping.NAMESPACE);
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				connection.sendPacket(IQ.createResultIQ((IQ) packet));
			}
		}, new AndFilter(new PacketTypeFilter(Ping.class), new IQTypeFilter(IQ.Type.GET)));
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = instances.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public void setPingMinimumInterval(long interval) {
		this.pingMinimumInterval = interval;
	}
}
